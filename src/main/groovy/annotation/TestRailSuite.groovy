/*
 * Runtime annotation that names a suite on a Spock spec class or feature method, and makes Spock
 * run TestRailSuiteExtention there.
 */
package annotation

import Extentions.TestRailSuiteExtention

import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import org.spockframework.runtime.extension.ExtensionAnnotation

@Retention(RetentionPolicy.RUNTIME)
@Target([ElementType.TYPE, ElementType.METHOD])
@ExtensionAnnotation(TestRailSuiteExtention.class)


@interface TestRailSuite {
    /**
     * The empty default lets the annotation be placed without a name.
     */
    String testSuiteName() default ''
}
