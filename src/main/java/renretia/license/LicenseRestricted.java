/*
 * Runtime-visible method marker read by LicenseRestrictionChecker; the default empty capability
 * asks for a whole-license check.
 */
package renretia.license;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface LicenseRestricted
{

    public String capability() default "";

}
