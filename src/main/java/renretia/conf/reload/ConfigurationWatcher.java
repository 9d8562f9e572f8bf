package renretia.conf.reload;

import com.google.common.eventbus.EventBus;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.Destroyable;
import renretia.RenreTiaApplication;
import renretia.conf.event.ConfigurationAdded;
import renretia.conf.event.ConfigurationDeleted;
import renretia.conf.event.ConfigurationModified;
import renretia.fig.util.FileUtils;

/**
 * A watcher to check for file changes to configurations. If a change is made the
 * watcher registers this and posts an event to a local {@link EventBus}.
 *
 */
public class ConfigurationWatcher implements Destroyable {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationWatcher.class);
	/**
	 * The amount of time to wait for the executor service to shutdown.
	 */
	private static final long TIME_TO_AWAIT_TERMINATION = 3L;
    /**
     *  The event bus used to transmit application events.
     */
    private final EventBus eventBus;
    /**
     * The watch service that listens for file events.
     */
    private WatchService watcher;
	/**
	 * Location for config in development mode (i.e. the source folder is watched rather than the target
	 * folder).
	 */
	private String sourceConfig;
	/**
	 * Compiled-output location; in development mode registerConfig rewrites it to sourceConfig
	 * before watching.
	 */
	private String targetConfig;
    /**
     * The executor service that executes the configuration watcher runnable.
     */
    private ExecutorService configChecker;
    /**
     * A map of paths that are being watched by this watcher.
     */
    private final Map<WatchKey, Path> pathsBeingWatched = new HashMap<>();

    /**
     * Creates a watcher that posts its events to the given event bus.
     * @param eventBus The event bus to use for sending application events.
     * @throws IOException If the watcher service could not be started.
     */
    public ConfigurationWatcher(EventBus eventBus) throws IOException {
        this.eventBus = eventBus;
        watcher = FileSystems.getDefault().newWatchService();
        // Both are relative and matched as substrings of registered paths. For example
        // ".../target/classes/app.conf" becomes ".../src/main/resources/app.conf".
        sourceConfig = Paths.get("src", "main", "resources").toString();
	    targetConfig = Paths.get("target", "classes").toString();
    }

    /**
     * Add a configuration to the watcher.
     * @param config The configuration given either as a path, a resource or a URL to add to the watcher.
     * @throws IOException If the given config is not a valid path, URL or resource.
     */
    public void registerConfig(String config) throws IOException {
        // The string is resolved to a file first; an IOException from that resolution reaches the
        // caller.
        registerConfig(FileUtils.getResourceAsFile(config).toPath());
    }

    /**
     * Add a path to the watcher.
     * @param config The path to add to the watcher.
     * @throws IOException If the given config is not a valid path.
     */
    public void registerConfig(Path config) throws IOException {
		if(config == null) {
			logger.error("Tried to register null path in ConfigurationWatcher");
			return;
		}

	    // Peculiarity here is that we need to look in the src/main/resources folder instead
	    // of the target/classes folder
	    if(config.toString().contains(targetConfig) && RenreTiaApplication.getMode().equals(RenreTiaApplication.Mode.DEVELOPMENT)) {
		    // Every occurrence is replaced, and the rewritten path is the one checked for
		    // duplicates and watched.
		    config = Paths.get(config.toString().replace(targetConfig, sourceConfig));
	    }

        // Exact match against any registered directory, including subdirectories added by an
        // earlier walk.
        if(pathsBeingWatched.containsValue(config)) {
            return;
        }

        /* If config is a directory, then recursively watch all sub-directories */
        registerAll(config);
    }

    /**
     * Walk through a path and register every sub-directory.
     * @param path The path to walk.
     * @throws IOException
     */
    private void registerAll(final Path path) throws IOException {
        // walkFileTree calls preVisitDirectory for the root and each subdirectory only, so only
        // directories get watch keys.
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory
                (Path dir, BasicFileAttributes attrs) throws IOException
            {
                registerThisPath(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Register a path with the watch service and bookkeep it.
     * @param path The path to register and watch.
     * @throws IOException
     */
    private void registerThisPath(Path path) throws IOException {
        logger.debug("Registering path with watcher: {}", path.toUri().toString());
        // Registering an already registered directory returns its existing key, so the map entry
        // is overwritten rather than duplicated.
        WatchKey key = path.register(watcher, StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
        pathsBeingWatched.put(key, path);
    }

    /**
     * Start the watcher service.
     */
    public void start() {
        // A single thread runs ConfigCheck, so events are posted in the order their keys are
        // taken.
        configChecker = Executors.newSingleThreadExecutor();
        configChecker.execute(new ConfigCheck());
    }

    @Override
	public void destroy() {
		// The watch service is closed first so that a take() blocked in ConfigCheck throws
		// ClosedWatchServiceException and the task can finish.
		closeWatchService();
		shutDownExecutorService();
	}

	/**
	 * Close the watcher service that is monitoring the configurations.
	 */
	private void closeWatchService() {
		if(watcher != null) {
			try {
				watcher.close();
			} catch (IOException ex) {
				logger.error("Failed to close watch service of ConfigurationWatcher");
			}
		}
	}

	/**
	 * Shutdown the service that is running the watcher service.
	 */
	private void shutDownExecutorService() {
		if(configChecker != null && !configChecker.isShutdown()) {
			configChecker.shutdown();
			try {
				// Waits at most TIME_TO_AWAIT_TERMINATION seconds; shutdownNow runs afterwards
				// whether or not the wait was interrupted.
				configChecker.awaitTermination(TIME_TO_AWAIT_TERMINATION, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
				logger.trace("The executor service was interrupted while being shut down.");
			}
			configChecker.shutdownNow();
		}
	}

    /**
     * Custom Runnable implementation to listen for file change events and post
     * {@link renretia.conf.event.ConfigurationAdded}, {@link renretia.conf.event.ConfigurationDeleted}
     * or {@link renretia.conf.event.ConfigurationModified} events to the {@link EventBus}.
     */
    private class ConfigCheck implements Runnable {

        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until a watched directory is signalled; closing the service ends the
                    // loop through ClosedWatchServiceException.
                    WatchKey key = watcher.take();
                    if (key == null) {
                        logger.debug("Empty event key encountered");
                        continue;
                    }
                    processEvents(key);
                    // Without reset the key is never signalled again. It returns false when the
                    // directory is gone or the key was cancelled.
                    boolean valid = key.reset();
	                if (!valid) {
		                key.cancel();
		                Path dir = pathsBeingWatched.get(key);
		                if (dir != null) {
			                logger.debug("{} is no longer being watched.", dir);
			                pathsBeingWatched.remove(key);
		                }
		                // The thread stops once no directory is left to watch.
		                if (pathsBeingWatched.isEmpty()) {
			                break;
		                }
	                }
                }
            } catch (InterruptedException ie) {
                logger.error("Config watcher service was interrupted", ie);
            } catch (ClosedWatchServiceException ce) {
                logger.debug("Closing configuration watcher service.");
            }
	        finally {
				// Every exit closes the watch service, so watching again needs a new
				// ConfigurationWatcher.
				destroy();
            }
        }

	    /**
	     * Return the {@link WatchKey} associated with this path.
	     * @param dir The path to check that has a key associated with it.
	     * @return Its associated WatchKey.
	     */
	    private WatchKey getKeyForThisDirectory(Path dir) {
		    // Returns null when the directory is not watched.
		    WatchKey matchingKey = null;

		    for(Map.Entry<WatchKey, Path> entry: pathsBeingWatched.entrySet()) {
			    if(entry.getValue().equals(dir)) {
				    matchingKey = entry.getKey();
				    break;
			    }
		    }

		    return matchingKey;
	    }

        /**
         * Process a collection of events.
         * @param key The WatchKey for which the events belong.
         */
        private void processEvents(WatchKey key) {
            for (WatchEvent<?> event: key.pollEvents()) {
                WatchEvent.Kind<?> kind = event.kind();

                // OVERFLOW means events were lost; nothing is posted for it.
                if (kind == StandardWatchEventKinds.OVERFLOW) {
                    continue;
                }

                Path path = pathsBeingWatched.get(key);
                // The context is the entry name relative to the watched directory, so it is
                // resolved against that directory.
                String config  = event.context().toString();
                Path dir = path.resolve(config);

                if(kind == StandardWatchEventKinds.ENTRY_CREATE) {
                    // A new directory is walked so its subdirectories are watched too. A symbolic
                    // link to a directory is not followed, and the added event is posted even if
                    // registration fails.
                    if (Files.isDirectory(dir, LinkOption.NOFOLLOW_LINKS)) {
                        try {
                            registerAll(dir);
                        } catch (IOException x) {
                            logger.warn("Unable to register {}. This directory will not be watched.", dir);
                        }
                    }

                    eventBus.post(new ConfigurationAdded(path, config));
                }
	            else if(kind == StandardWatchEventKinds.ENTRY_DELETE) {
		            // Names ending in ".conf" are taken to be files. Any other deleted entry may
		            // be a watched directory, whose key is cancelled and dropped.
		            if(!dir.toString().endsWith(".conf")) {
			            WatchKey keyForThisDirectory = getKeyForThisDirectory(dir);
			            if (keyForThisDirectory != null) {
				            keyForThisDirectory.cancel();
				            pathsBeingWatched.remove(keyForThisDirectory);
				            logger.debug("{} is no longer being watched.", dir);
			            }
		            }

		            eventBus.post(new ConfigurationDeleted(path, config));
	            }
                else if(kind == StandardWatchEventKinds.ENTRY_MODIFY) {
	                eventBus.post(new ConfigurationModified(path, config));
                }
                else {
                    logger.error("Unrecognised event in ConfigurationWatcher: " + event.kind());
                }
            }
        }

    }

	public void setSourceConfig(String sourceConfig) {
		this.sourceConfig = sourceConfig;
	}

	public void setTargetConfig(String targetConfig) {
		this.targetConfig = targetConfig;
	}

	/**
	 * Returns the live map, so changes by the caller affect what ConfigCheck sees.
	 */
	public Map<WatchKey, Path> getPathsBeingWatched() {
		return pathsBeingWatched;
	}
}
