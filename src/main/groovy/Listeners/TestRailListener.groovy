/*
 * Collects TestRail suite names from Spock specification annotations into static maps and saves
 * them to a temp file with Java serialization after each spec. beforeSpec records a class-level
 * suite name under the test class's fully qualified name. afterSpec wraps the shared class and
 * method maps in a Content object and overwrites the file, so the file holds everything gathered
 * so far in this JVM.
 */
package Listeners

import Entity.Content

import References.References

import annotation.TestRailSuite

import org.spockframework.runtime.AbstractRunListener
import org.spockframework.runtime.model.ErrorInfo
import org.spockframework.runtime.model.SpecInfo

class TestRailListener extends AbstractRunListener {
    private static final String REPORTS_FOLDER = ''
    /**
     * Static, so entries build up across every spec run in the same JVM and stay until the process
     * ends.
     */
    public static Map<String, Map<String, References>> methodReferences = new HashMap<>()
    public static Map<String, References> classReferences = new HashMap<>()

    @Override
    void afterSpec(SpecInfo spec) {
        // Serialize the collected references to a file in the temp folder
        if(!classReferences.isEmpty() || !methodReferences.isEmpty()) {
            Content content = new Content()
            content.classReferences = classReferences
            content.methodReferences = methodReferences
            File file = new File(System.getProperty("java.io.tmpdir") + '/myObjects.txt')
            FileOutputStream f = new FileOutputStream(file)
            ObjectOutputStream o = new ObjectOutputStream(f)

            o.writeObject(content)

            o.close()
            f.close()
        }
    }

    @Override
    void beforeSpec(SpecInfo spec) {
        addTestRailSuites(spec)
    }

    void addTestRailSuites(SpecInfo spec) {
        Class testClass = spec.getDescription().getTestClass()
        TestRailSuite classTestRailAnnotation = spec.getAnnotation(TestRailSuite.class)

        if(classTestRailAnnotation != null) {
            References ref = new References()
            ref.getTestRailSuiteNames().add(classTestRailAnnotation.testSuiteName())
            // put replaces any earlier entry for the same class name, so only the latest
            // annotation value is kept.
            classReferences.put(testClass.name, ref)
        }
    }

    void error(ErrorInfo error){
        println "Test failed: ${error.method.name}"
    }
}
