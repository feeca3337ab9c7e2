// Stand-in for EMI's EmiEntrypoint: only what MechTrowel calls.
package dev.emi.emi.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EmiEntrypoint {
}
