package Task

import Entity.Content

import Persisters.ClassesXmlReferencesPersister
import Persisters.MethodsXmlReferencesPersister

class TestRailTask {
    static void main(String... args) {
            try {
                String reportFolder = System.getProperty("report.folder")
                FileInputStream fi = new FileInputStream(new File(System.getProperty("java.io.tmpdir")+"/myObjects.txt"))
                ObjectInputStream oi = new ObjectInputStream(fi)
                Content content = (Content) oi.readObject()
                oi.close()
                fi.close()
                if (content.classReferences != null) {
                    new ClassesXmlReferencesPersister(reportFolder).persist(content.classReferences)
                }
                if (content.methodReferences != null) {
                    new MethodsXmlReferencesPersister(reportFolder).persist(content.methodReferences)
                }
            } catch (FileNotFoundException e) {
                System.out.println("File not found")
            } catch (IOException ioe) {
                System.out.println("Error initializing stream")
            }
    }
}
