/*
 * Runtime annotation for Spock specs or feature methods that pairs an optional case name with
 * nested CaseId entries, handled by TestRailCaseExtention.
 */
package annotation

import Extentions.TestRailCaseExtention

import java.lang.annotation.Documented
import java.lang.annotation.ElementType
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target

import org.spockframework.runtime.extension.ExtensionAnnotation

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target([ElementType.METHOD, ElementType.TYPE])
@ExtensionAnnotation(TestRailCaseExtention.class)

@interface TestRailCase {
    String testCaseName() default ''
    CaseId[] ids() default []
}
