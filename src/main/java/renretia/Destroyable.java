package renretia;

/**
 * RenreTiaApplication.shutdown calls destroy on every module recorded through addModule.
 */
public interface Destroyable {

    /**
     * Allows for destruction of module
     */
    public void destroy();

}
