package renretia.service;

/**
 * Marks the services that ServiceLoaderModule binds and ConfiguredServiceProvider resolves.
 */
public interface RenreTiaService {
}
