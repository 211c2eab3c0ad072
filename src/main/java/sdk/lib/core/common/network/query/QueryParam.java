/*
 * Immutable pair; a null value makes RequestExecutor leave the pair out of the query string.
 */
package sdk.lib.core.common.network.query;

/** One name=value pair of a request's query string. */
public class QueryParam {
    public final String name;
    public final String value;

    public QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
