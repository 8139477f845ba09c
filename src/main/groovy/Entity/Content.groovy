/*
 * Serializable holder for References_2 objects: one map keyed by a string, and a map of such maps
 * under a second string key.
 */
package Entity

import References.References_2

class Content implements Serializable {
    public Map<String, Map<String, References_2>> methodReferences = new HashMap<String, Map<String, References_2>>()
    public Map<String, References_2> classReferences = new HashMap<String, References_2>()

    @Override
    String toString() {
        return super.toString()
    }
}
