/*
 * Writes TestRail suite names into existing Surefire XML reports by setting the name attribute of
 * each report's root element. persist takes a map from test class name to References and finds
 * TEST-<className>.xml under the output folder. It parses that file, deletes it, updates the
 * attribute from the comma-joined suite names and saves a pretty-printed copy at the same path. A
 * failure for any class stops the loop with a RuntimeException.
 */
package Persisters

import References.References

import com.google.common.base.Joiner

import org.jdom2.Document
import org.jdom2.Element
import org.jdom2.input.SAXBuilder
import org.jdom2.output.Format
import org.jdom2.output.XMLOutputter

class ClassesXmlReferencesPersister {
    private final SAXBuilder jdomBuilder
    private final XMLOutputter outputter
    private final String outputFolder

    /**
     * Creates a persister that writes the TestRail suite names of test classes into their Surefire XML files
     * as the name attribute of the root element.
     * @param outputFolder root folder of Surefire XML files
     */
    public ClassesXmlReferencesPersister(final String outputFolder) {
        this.jdomBuilder = new SAXBuilder()
        // Documents that contain a DOCTYPE declaration fail to parse, so persist throws for such a
        // report.
        this.jdomBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        this.outputter = new XMLOutputter()
        this.outputFolder = outputFolder
        this.outputter.setFormat(Format.getPrettyFormat())
    }

    public void persist(final Map<String, References> references)  {
        for (Map.Entry<String, References> referencesPerClassEntry : references.entrySet()) {
            String className = referencesPerClassEntry.key
            try {
                File file = getSurefireXmlFileFor(className)
                Document document = jdomBuilder.build(file)
                // The document is already held in memory here, so save rebuilds the file from it.
                // An exception after this point leaves no report at that path.
                file.delete()
                addSuiteReferencesToDocument(document, referencesPerClassEntry)
                save(document, file)
            } catch (Exception e) {
                println e
                throw new RuntimeException("Failed to persist testSuiteName to Surefire XML files.", e)
            }
        }
    }

    private void addSuiteReferencesToDocument(final Document document, final Map.Entry<String, References> referencesPerClassEntry) {
        final Element testSuite = document.getRootElement()
        final References references = referencesPerClassEntry.getValue()
        // For example, names ["Smoke", "Login"] give name="Smoke,Login". An empty collection, or
        // one whose joined form is empty such as [""], leaves the existing attribute unchanged.
        if (!references.getTestRailSuiteNames().isEmpty() && !collectionToString(references.getTestRailSuiteNames()).equals("")) {
            testSuite.setAttribute("name", collectionToString(references.getTestRailSuiteNames()))
        }
    }

    private String collectionToString(final Collection<String> collection) {
        return Joiner.on(",").join(collection)
    }
    private void save(Document document, File file) {
        FileOutputStream fos = new FileOutputStream(file)
        try {
            outputter.output(document, fos)
        } finally {
            // Closing in finally releases the stream even when output throws.
            fos.close()
        }
    }

    private File getSurefireXmlFileFor(final String className) throws IOException {
        // getCanonicalFile resolves relative parts of outputFolder and may throw IOException,
        // which persist wraps.
        return new File(outputFolder, getSurefireXmlFileNameFor(className)).getCanonicalFile()
    }

    /**
     * Get the name of the Surefire XML report filename for a given class.
     * @param className name of test class
     * @return name of a Surefire XML file corresponding to the test class
     */
    private String getSurefireXmlFileNameFor(String className) {
        return "TEST-"+ className + ".xml"
    }
}
