/*
 * Spock annotation-driven extension for TestRailSuite. Both of its spec hooks are empty, so the
 * annotation adds no behavior to the specification.
 */
package Extentions

import annotation.TestRailSuite

import org.spockframework.runtime.extension.AbstractAnnotationDrivenExtension
import org.spockframework.runtime.model.SpecInfo

class TestRailSuiteExtention extends AbstractAnnotationDrivenExtension<TestRailSuite> {

    @Override
    void visitSpec(SpecInfo spec) {
    }

    @Override
    void visitSpecAnnotation(TestRailSuite annotation, SpecInfo spec) {
        //эвент риалайзед происходит когда написали аннотейшн к классу
    }
}
