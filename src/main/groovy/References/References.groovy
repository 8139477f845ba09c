/*
 * Holds the TestRail suite names, case names and case ids gathered for a spec or a feature, as
 * three serializable string lists that Jackson writes only when they are not empty.
 */
package References

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonAutoDetect
class References implements Serializable {
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    final List<String> testCaseIds = new ArrayList<String>()

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    final List<String> testCasesNames = new ArrayList<String>()

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    final List<String> testRailSuiteNames = new ArrayList<String>()
}
