/*
 * Adds test case references to Surefire-style XML report files and rewrites each file in place.
 * persist walks a map keyed by class name, then by test method name. For each class it parses
 * TEST-<class>.xml from the output folder, updates the matching testcase elements, and writes the
 * document back over the same file. Any failure for a class is printed and rethrown as a
 * RuntimeException, which stops the remaining classes, while files already saved stay changed.
 */
package Persisters

import References.References

import com.google.common.base.Joiner

import org.jdom2.Document
import org.jdom2.Element
import org.jdom2.input.SAXBuilder
import org.jdom2.output.Format
import org.jdom2.output.XMLOutputter

class MethodsXmlReferencesPersister {

    private final SAXBuilder jdomBuilder = new SAXBuilder()
    private final XMLOutputter outputter = new XMLOutputter()
    private final String outputFolder

    MethodsXmlReferencesPersister(String outputFolder) {
        this.outputFolder = outputFolder
        // Pretty format reindents the whole report when it is saved, not only the changed
        // elements.
        outputter.setFormat(Format.getPrettyFormat())
    }

    void persist(Map<String, Map<String, References>> references) {
        for (Map.Entry<String, Map<String, References>> referencesPerClassEntry : references.entrySet()) {
            final String className = referencesPerClassEntry.getKey()
            try {
                final File file = getSurefireXmlFileFor(className)
                final Document document = jdomBuilder.build(file)
                for (Map.Entry<String, References> referencesPerMethodEntry : referencesPerClassEntry.getValue().entrySet()) {
                    addReferencesToDocument(document, referencesPerMethodEntry)
                }
                // Saving to the parsed file's own path truncates and replaces the original report.
                save(document, file)
            } catch (Exception e) {
                println(e)
                throw new RuntimeException("Failed to persist testCaseId to Surefire XML files.", e)
            }
        }
    }

    private void addReferencesToDocument(Document document, Map.Entry<String, References> referencesPerMethodEntry) {
        Element testcase = getTestcaseElementFromDocument(document, referencesPerMethodEntry.getKey())
        References references = referencesPerMethodEntry.getValue()
        // The joined form is also checked, so a list holding only one empty string adds no
        // attribute; ["12","34"] is written as "12,34".
        if (!references.getTestCaseIds().isEmpty() && !collectionToString(references.getTestCaseIds()).equals("")) {
            testcase.setAttribute("testCaseId", collectionToString(references.getTestCaseIds()))
        }
        if (!references.getTestCasesNames().isEmpty() && !collectionToString(references.getTestCasesNames()).equals("")) {
            testcase.setAttribute("name", collectionToString(references.getTestCasesNames()))
        }
        if (!references.getTestRailSuiteNames().isEmpty() && !collectionToString(references.getTestRailSuiteNames()).equals("")) {
            // The parent is the report's root element, so every method with suite names overwrites
            // the same attribute and the last one wins.
            testcase.getParentElement().setAttribute("name", collectionToString(references.getTestRailSuiteNames()))
        }

    }

    private String collectionToString(Collection<String> collection) {
        return Joiner.on(",").join(collection)
    }

    private Element getTestcaseElementFromDocument(Document document, String testcaseName) {
    // Only direct children of the root are searched; if no testcase matches, first() throws and
    // persist fails for the whole class.
    return document.getRootElement().getChildren("testcase")
        .findAll { it.getAttributeValue("name").equals(testcaseName) }.first()
    }

    private void save(Document document, File file) {
        final FileOutputStream fos = new FileOutputStream(file)
        try {
            outputter.output(document, fos)
        } finally {
            fos.close()
        }
    }

    private File getSurefireXmlFileFor(String className) throws IOException {
        return new File(outputFolder, getSurefireXmlFileNameFor(className)).getCanonicalFile()
    }

    private String getSurefireXmlFileNameFor(String className) {
        return "TEST-" + className + ".xml"
    }
}
