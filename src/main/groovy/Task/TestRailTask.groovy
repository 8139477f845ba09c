/*
 * Reads one serialized Content object from myObjects.txt in the JVM temp directory and passes its
 * class references and method references to XML persisters aimed at the folder named by the
 * report.folder system property. An allow-list limits which classes the stream may load. If the
 * file is missing, it prints a message and returns normally. Any other I/O failure, including a
 * rejected class, is printed and rethrown as a RuntimeException.
 */
package Task

import Entity.Content

import Persisters.ClassesXmlReferencesPersister
import Persisters.MethodsXmlReferencesPersister

import groovy.transform.CompileStatic

class TestRailTask {
    /** The only classes that myObjects.txt may hold: what TestRailListener writes there. */
    private static final Set<String> ALLOWED_CLASSES = ['Entity.Content', 'References.References', 'java.util.HashMap',
            'java.util.ArrayList', 'java.lang.Integer', 'java.lang.Number'] as Set

    /**
     * The args are ignored, since all input comes from the report.folder and java.io.tmpdir system
     * properties.
     */
    static void main(String... args) {
            try {
                String reportFolder = System.getProperty("report.folder")
                FileInputStream fi = new FileInputStream(new File(System.getProperty("java.io.tmpdir")+"/myObjects.txt"))
                Content content
                try {
                    ObjectInputStream oi = new ObjectInputStream(fi) {
                        @Override
                        @CompileStatic
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // resolveClass runs for every class descriptor in the stream,
                            // including the types of nested fields, so one unlisted class stops
                            // the read before that class is loaded.
                            if (!ALLOWED_CLASSES.contains(desc.name)) {
                                throw new InvalidClassException(desc.name, "not allowed in myObjects.txt")
                            }
                            return super.resolveClass(desc)
                        }
                    }
                    // Only a Content at the top level gets past this cast; any other allowed
                    // class, such as a HashMap, throws ClassCastException, which neither catch
                    // handles.
                    content = (Content) oi.readObject()
                    oi.close()
                } finally {
                    fi.close()
                }
                // Each section is written only if it is present, so either one may be null on its
                // own.
                if (content.classReferences != null) {
                    new ClassesXmlReferencesPersister(reportFolder).persist(content.classReferences)
                }
                if (content.methodReferences != null) {
                    new MethodsXmlReferencesPersister(reportFolder).persist(content.methodReferences)
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one because FileNotFoundException is
                // a subclass of it.
                System.out.println("File not found")
            } catch (IOException ioe) {
                System.out.println("Error initializing stream")
                // InvalidClassException from the allow-list is an IOException, so a rejected
                // stream ends up here.
                throw new RuntimeException("Error initializing stream", ioe)
            }
    }
}
