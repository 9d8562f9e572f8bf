/*
 * AOP interceptor that checks the license before an annotated method runs. It reads the method's
 * LicenseRestricted annotation and calls isValid with its capability, or the no-argument isValid
 * when the capability is empty. It then proceeds with the call.
 */
package renretia.license;

import com.google.inject.Inject;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseRestrictionChecker implements MethodInterceptor
{
    private static final Logger logger = LoggerFactory.getLogger( LicenseRestrictionChecker.class );

    @Inject
    private LicenseManager licenseManager;

    public LicenseRestrictionChecker()
    {

    }

    public LicenseRestrictionChecker( LicenseManager licenseManager )
    {
        this.licenseManager = licenseManager;
    }

    public Object invoke( MethodInvocation invocation ) throws Throwable
    {

        if ( logger.isTraceEnabled() )
        {
            logger.trace( "Intercepting method '"
                    + invocation.getMethod().getName() + "' in "
                    + invocation.getMethod().getDeclaringClass() );
        }

        // Intercepted methods must carry LicenseRestricted, since a null annotation would fail on
        // the next line.
        LicenseRestricted restriction = invocation.getMethod().getAnnotation( LicenseRestricted.class );

        if ( !restriction.capability().equals( "" ) )
        {
            // The boolean result is ignored. The call stops the invocation only by throwing, for
            // example a LicenseException.
            licenseManager.isValid( restriction.capability() );
        }
        else
        {
            licenseManager.isValid();
        }

        if ( logger.isTraceEnabled() )
        {
            logger.trace( licenseManager.getClass() + " granted access to method '"
                    + invocation.getMethod().getName() + "' in class "
                    + invocation.getMethod().getDeclaringClass() );
        }

        return invocation.proceed();
    }

}
