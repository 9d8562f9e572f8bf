/*
 * Periodically checks a LicenseManager's expiry date and posts alert events to a Guava EventBus at
 * a rate that rises as expiry nears. start schedules ExpiryCheck on one executor. Each check picks
 * a Frequency and, when it differs from the current one, replaces the ExpiryNotification running
 * on a second executor owned by ExpiryCheck. start must run before stop or destroy, since both use
 * the objects it creates. destroy stops both schedules, then shuts down both executors.
 */
package renretia.license;

import com.google.common.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.Destroyable;
import renretia.event.ApplicationAlertEvent;

public class LicenseMonitor implements Destroyable
{
    private static final Logger logger = LoggerFactory.getLogger( ExpiryCheck.class );
    private static final long INITIAL_EXPIRY_CHECK_DELAY = 1; // Delay before the first license expiry check, in minutes by default
    private static final long EXPIRY_CHECK_PERIOD = 5; // Period between license expiry checks, in minutes by default
    private static final long TIME_TO_AWAIT_TERMINATION = 3;
    /**
     * This field is public and static, so setting it affects every monitor started afterwards. It
     * also replaces the time unit of each Frequency constant chosen for a notification.
     */
    public static TimeUnit staticDelayTimeUnit = null; // When set, overrides the time unit of the scheduled checks and notifications
    public static final String EXPIRES_WITHIN_EVENT_CONTEXT_ATTRIBUTE_NAME = "expiresWithin";
    private ExpiryCheck expiryCheck;
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledFuture periodicExpiryChecker;
    private final LicenseManager licenseManager;
    private final EventBus eventBus;

    /**
     * It's really rare, but the frequency of notifying the user the application is about to expire can be changed here
     */
    public static enum Frequency
    {
        /**
         * Each constant's period is number units of timeUnit, so WEEKLY is 168 hours. The setters
         * change the shared enum constant for the whole JVM.
         */
        HOURLY( TimeUnit.HOURS, 1 ),
        DAILY( TimeUnit.DAYS, 1 ),
        WEEKLY( TimeUnit.HOURS, 24 * 7 ),
        MONTHLY( TimeUnit.DAYS, (int) (2 * 365) );

        private TimeUnit timeUnit;
        private int number;

        private Frequency( TimeUnit timeUnit, int number )
        {
            this.timeUnit = timeUnit;
            this.number = number;
        }

        public TimeUnit getTimeUnit()
        {
            return timeUnit;
        }

        public void setTimeUnit( TimeUnit timeUnit )
        {
            this.timeUnit = timeUnit;
        }

        public int getNumber()
        {
            return number;
        }

        public void setNumber( int number )
        {
            this.number = number;
        }
    }

    public LicenseMonitor( LicenseManager licenseManager, EventBus eventBus )
    {
        this.licenseManager = licenseManager;
        this.eventBus = eventBus;
    }

    public void start()
    {
        expiryCheck = new ExpiryCheck();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first check runs after 1 unit and then every 5 units, in minutes unless
        // staticDelayTimeUnit is set. If a run throws, the executor suppresses all later runs.
        periodicExpiryChecker = scheduledExecutorService.scheduleAtFixedRate( expiryCheck, INITIAL_EXPIRY_CHECK_DELAY, EXPIRY_CHECK_PERIOD, staticDelayTimeUnit != null ? staticDelayTimeUnit : TimeUnit.MINUTES );
    }

    public void stop()
    {
        // Cancels both tasks with interruption but leaves both executors running; destroy is what
        // releases them.
        expiryCheck.cancelExistingExpiryNotification();
        if ( !periodicExpiryChecker.isCancelled() )
        {
            periodicExpiryChecker.cancel( true );
        }
    }

    @Override
    public void destroy()
    {
        stop();
        expiryCheck.destroy();
        shutDownExecutorService( scheduledExecutorService );
    }

    /**
     * Waits up to three seconds for running tasks, then calls shutdownNow either way. An
     * interruption during the wait is only logged.
     */
    private void shutDownExecutorService( ScheduledExecutorService service )
    {
        service.shutdown();
        try
        {
            service.awaitTermination( TIME_TO_AWAIT_TERMINATION, TimeUnit.SECONDS );
        }
        catch ( InterruptedException ex )
        {
            logger.trace( "The executor service was interrupted while being shut down." );
        }
        service.shutdownNow();
    }

    private class ExpiryCheck implements Runnable, Destroyable
    {
        // Separate executor for the expiry notifications, independent of the outer class's ScheduledExecutorService
        private final ScheduledExecutorService EXPIRY_NOTIFICATION_EXECUTOR = Executors.newSingleThreadScheduledExecutor();
        private ScheduledFuture periodicExpiryNotifier;
        private Frequency currentNotificationFrequency;

        @Override
        public void run()
        {
            // The frequency comes from the first threshold the expiry precedes: 24 hours gives
            // HOURLY, a week DAILY, a month WEEKLY and a year MONTHLY. Example: an expiry three
            // days away fails the 24-hour test and passes the week test, giving DAILY.
            logger.trace( "Checking license expiry to determine expiry notification period, current license expires: " + licenseManager.getExpirationDate() );

            Date now = new Date(); //today
            Date in24Hours = newDateInFuture( Calendar.HOUR, 24 );
            Date in1Week = newDateInFuture( Calendar.WEEK_OF_YEAR, 1 );
            Date in1Month = newDateInFuture( Calendar.MONTH, 1 );
            Date in1Year = newDateInFuture( Calendar.YEAR, 1 );
            Frequency newNotificationFrequency = null;

            // A null expiry date throws here, and under scheduleAtFixedRate that ends all further
            // checks.
            if ( licenseManager.getExpirationDate() == null )
            {
                String message = "This license is not valid";
                logger.error( message );
                throw new NullPointerException( message );
            }
            else if ( licenseManager.getExpirationDate().before( now ) )
            {
                logger.error( "The license for this application has expired, please obtain a new license to continue using the application" );
            }
            else if ( licenseManager.getExpirationDate().before( in24Hours ) )
            {
                newNotificationFrequency = Frequency.HOURLY;
            }
            else if ( licenseManager.getExpirationDate().before( in1Week ) )
            {
                newNotificationFrequency = Frequency.DAILY;
            }
            else if ( licenseManager.getExpirationDate().before( in1Month ) )
            {
                newNotificationFrequency = Frequency.WEEKLY;
            }
            else if ( licenseManager.getExpirationDate().before( in1Year ) )
            {
                newNotificationFrequency = Frequency.MONTHLY;
            }

            // An already-expired license and one expiring a year or more away both leave the
            // frequency unset, so both get HOURLY.
            if ( newNotificationFrequency == null )
            {
                newNotificationFrequency = Frequency.HOURLY;
            }

            // Check to see the license has already scheduled the right alert period.
            if ( currentNotificationFrequency == null || !currentNotificationFrequency.equals( newNotificationFrequency ) )
            {
                scheduleNewExpiryNotification( newNotificationFrequency );
            }
        }

        private Date newDateInFuture( int calendarField, int amountToAdd )
        {
            Calendar calendar = Calendar.getInstance();
            calendar.add( calendarField, amountToAdd );
            return calendar.getTime();
        }

        private void cancelExistingExpiryNotification()
        {
            if ( periodicExpiryNotifier != null && !periodicExpiryNotifier.isCancelled() )
            {
                periodicExpiryNotifier.cancel( true );
            }
        }

        private void scheduleNewExpiryNotification( LicenseMonitor.Frequency scheduledExecutionRate )
        {
            // This mutates the shared Frequency constant, so the overriding unit stays on it even
            // after staticDelayTimeUnit is cleared.
            if ( LicenseMonitor.staticDelayTimeUnit != null )
            {
                // Use the overriding time unit for the notification period
                scheduledExecutionRate.setTimeUnit( LicenseMonitor.staticDelayTimeUnit );
            }
            // Cancelling first keeps a single notifier running. The zero initial delay posts an
            // alert at once, then repeats it every number of timeUnits.
            cancelExistingExpiryNotification();
            periodicExpiryNotifier = EXPIRY_NOTIFICATION_EXECUTOR.scheduleAtFixedRate( new ExpiryNotification( scheduledExecutionRate ), 0, scheduledExecutionRate.getNumber(), scheduledExecutionRate.getTimeUnit() );
            currentNotificationFrequency = scheduledExecutionRate;
            logger.debug( "Scheduling new license expiry notification with {} frequency", currentNotificationFrequency.name() );
        }

        @Override
        public void destroy()
        {
            // Releases only the notification executor; the outer destroy shuts down the check
            // executor separately.
            LicenseMonitor.this.shutDownExecutorService( EXPIRY_NOTIFICATION_EXECUTOR );
        }
    }

    /**
     * Posts an ApplicationAlertEvent with the formatted expiry date and the Frequency stored under
     * "expiresWithin". Each instance keeps its own SimpleDateFormat, which runs only on the single
     * notification thread.
     */
    private class ExpiryNotification implements Runnable
    {
        private final SimpleDateFormat dateFormat = new SimpleDateFormat( "dd MMM yyyy HH:mm:ss" );
        private final Frequency expiresWithin;

        private ExpiryNotification( Frequency expiresWithin )
        {
            this.expiresWithin = expiresWithin;
        }

        @Override
        public void run()
        {
            ApplicationAlertEvent alertEvent = new ApplicationAlertEvent( "The license for Renretia expires on: " + dateFormat.format( licenseManager.getExpirationDate() ) );
            alertEvent.put( EXPIRES_WITHIN_EVENT_CONTEXT_ATTRIBUTE_NAME, expiresWithin );
            eventBus.post( alertEvent );
        }
    }
}
