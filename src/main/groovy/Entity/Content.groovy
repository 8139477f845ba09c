/*
 * Serializable holder for References objects: one map keyed by a string, and a map of such maps
 * under a second string key.
 */
package Entity

import References.References

class Content implements Serializable {
    public Map<String, Map<String, References>> methodReferences = new HashMap<String, Map<String, References>>()
    public Map<String, References> classReferences = new HashMap<String, References>()

    @Override
    String toString() {
        return super.toString()
    }
}
