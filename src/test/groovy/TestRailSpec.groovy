/*
 * Runs the SAMPLE spec in an embedded Spock runner and checks what the TestRail listener and
 * TestRailTask produce: the listener's static maps, the serialized myObjects.txt, lines printed to
 * the console, and a Surefire-style XML report that TestRailTask rewrites. setup points
 * java.io.tmpdir, report.folder and System.out at a fresh temporary folder and buffer for each
 * feature. It also clears the static listener maps so that no entries carry over between features.
 * cleanup puts the properties and the stream back.
 */
import Entity.Content
import Listeners.TestRailListener
import Task.TestRailTask

import org.junit.Rule
import org.junit.rules.TemporaryFolder

import spock.lang.Specification
import spock.util.EmbeddedSpecRunner

class TestRailSpec extends Specification {
    /**
     * Sum has two ids entries for three iterations, so it covers both one entry per iteration and
     * reuse of the last entry. Text replacement flips the static failing flag to make breaks fail.
     */
    static final String SAMPLE = '''
        import annotation.*
        import spock.lang.*

        @TestRailSuite(testSuiteName = 'Smoke')
        class LoginSpec extends Specification {
            @TestRailCase(testCaseName = 'Login', ids = [@CaseId(id = [7, 8])])
            def "logs in"() { expect: true }

            @Unroll
            @TestRailCase(testCaseName = 'Sum', ids = [@CaseId(id = [1, 2]), @CaseId(id = [3])])
            def "sum #a"() { expect: a > 0; where: a << [1, 2, 3] }

            @TestRailCase(testCaseName = 'Broken', ids = [@CaseId(id = [9])])
            def "breaks"() { expect: !failing }

            static boolean failing = false
        }
    '''

    @Rule TemporaryFolder tmp = new TemporaryFolder()
    /**
     * These are captured when the spec instance is built, before setup overrides them, so cleanup
     * can restore the JVM-wide values.
     */
    String savedTmpdir = System.getProperty('java.io.tmpdir')
    PrintStream savedOut = System.out
    /**
     * Everything printed during a feature lands here, and the assertions compare its lines
     * exactly.
     */
    ByteArrayOutputStream out = new ByteArrayOutputStream()

    def setup() {
        System.setProperty('java.io.tmpdir', tmp.root.absolutePath)
        System.setProperty('report.folder', tmp.root.absolutePath)
        // Autoflush makes each printed line reach the buffer without an explicit flush.
        System.out = new PrintStream(out, true)
        TestRailListener.classReferences.clear()
        TestRailListener.methodReferences.clear()
    }

    def cleanup() {
        System.setProperty('java.io.tmpdir', savedTmpdir)
        System.clearProperty('report.folder')
        System.out = savedOut
    }

    private runSample(String source = SAMPLE) {
        // Setting throwFailure to false keeps a failing sample feature from failing this spec, so
        // the breaks case can be observed.
        EmbeddedSpecRunner runner = new EmbeddedSpecRunner(throwFailure: false)
        runner.run(source)
    }

    private Map<String, List<String>> recordedCases() {
        // Each recorded feature becomes its case names followed by its ids as strings; for
        // example, logs in becomes ['Login', '7'].
        TestRailListener.methodReferences['LoginSpec'].collectEntries { name, ref ->
            [name, ref.testCasesNames + ref.testCaseIds*.toString()]
        }
    }

    /**
     * Writes a minimal report for LoginSpec with one empty testcase element per given name, and
     * overwrites any earlier file.
     */
    private File report(String... testcases) {
        File file = new File(tmp.root, 'TEST-LoginSpec.xml')
        file.text = "<testsuite name='LoginSpec'>" + testcases.collect { "<testcase name='$it'/>" }.join('') + '</testsuite>'
        file
    }

    def "the suite name of an annotated spec is recorded under its class name"() {
        when:
        runSample()

        then:
        TestRailListener.classReferences['LoginSpec'].testRailSuiteNames == ['Smoke']
    }

    def "a single feature records its case name and the first id of its first ids entry"() {
        when:
        runSample()

        then:
        recordedCases()['logs in'] == ['Login', '7']
    }

    def "an unrolled feature takes one ids entry per iteration and keeps the last one when they run out"() {
        when:
        runSample()

        // Iteration names come from the #a pattern. The first entry's ids [1, 2] are expected
        // joined as '1:2', and the third iteration reuses [3].
        then:
        recordedCases().findAll { it.key.startsWith('sum') } == [
            'sum 1': ['Sum: sum 1', '1:2'],
            'sum 2': ['Sum: sum 2', '3'],
            'sum 3': ['Sum: sum 3', '3']]
    }

    def "after the spec everything recorded is serialized to myObjects.txt in the temp folder"() {
        when:
        runSample()
        Content content = new File(tmp.root, 'myObjects.txt').withObjectInputStream { it.readObject() }

        then:
        content.classReferences['LoginSpec'].testRailSuiteNames == ['Smoke']
        // Comparing as a Set ignores the order in which features were recorded.
        content.methodReferences['LoginSpec'].keySet() == ['logs in', 'sum 1', 'sum 2', 'sum 3', 'breaks'] as Set
    }

    def "a spec without a suite annotation still serializes its cases"() {
        when:
        runSample(SAMPLE.replace("@TestRailSuite(testSuiteName = 'Smoke')", ''))
        Content content = new File(tmp.root, 'myObjects.txt').withObjectInputStream { it.readObject() }

        then:
        content.classReferences.isEmpty()
        content.methodReferences['LoginSpec']['logs in'].testCaseIds == [7]
    }

    def "a failing feature prints its name and a passing one prints nothing"() {
        when:
        runSample(SAMPLE.replace('failing = false', 'failing = true'))

        then:
        out.toString().readLines() == ['Test failed: breaks']
    }

    def "TestRailTask writes the suite name, case names and ids into the report"() {
        given:
        runSample()
        // 'other' matches no recorded feature. It is expected to keep its name and get an empty
        // testCaseId.
        File file = report('logs in', 'sum 1', 'sum 2', 'sum 3', 'breaks', 'other')

        when:
        TestRailTask.main()
        def suite = new XmlSlurper().parse(file)

        then:
        suite.@name == 'Smoke'
        // Testcase names are expected to be replaced by the recorded case names, in report order.
        suite.testcase.collect { [it.@name.text(), it.@testCaseId.text()] } == [
            ['Login', '7'], ['Sum: sum 1', '1:2'], ['Sum: sum 2', '3'], ['Sum: sum 3', '3'], ['Broken', '9'], ['other', '']]
    }

    def "TestRailTask without myObjects.txt prints File not found"() {
        when:
        TestRailTask.main()

        then:
        out.toString().readLines() == ['File not found']
    }

    def "TestRailTask refuses a myObjects.txt that holds any other class"() {
        // This writes a valid serialized object whose class is not Content.
        given:
        new File(tmp.root, 'myObjects.txt').withObjectOutputStream { it.writeObject(new Date(0)) }

        when:
        TestRailTask.main()

        then:
        RuntimeException e = thrown()
        e.cause instanceof InvalidClassException
    }

    def "TestRailTask fails when #problem"() {
        given:
        runSample()
        // An empty testcases row writes no report at all, so TEST-LoginSpec.xml is missing in that
        // case.
        if (testcases) report(*testcases)

        when:
        TestRailTask.main()

        then:
        RuntimeException e = thrown()
        e.message == message

        where:
        problem                           | testcases             | message
        'a recorded class has no report'  | []                    | 'Failed to persist testSuiteName to Surefire XML files.'
        'a recorded name has no testcase' | ['logs in', 'breaks'] | 'Failed to persist testCaseId to Surefire XML files.'
    }
}
