/*
 * Lists every content type the media API supports; passing null queries all protocols.
 */
import javax.microedition.media.Manager;

/**
 * Invokes JSR-135 media manager.
 * 
 *  
 */
public class MediaTypes {

    public MediaTypes() {

        super();
    }

    public String[] getContentTypes() {

        return Manager.getSupportedContentTypes(null);
    }

}
