/*
 * Holds no state: getInjector asks the application singleton on every call, so it returns
 * whichever injector is current.
 */
package renretia.event;

import com.google.inject.Injector;

import renretia.RenreTiaApplication;

/**
 * Posted by RenreTiaApplication once it has built the injector.
 */
public class InjectorReady {

    public Injector getInjector() {
        return RenreTiaApplication.getInstance().getInjector();
    }
}
