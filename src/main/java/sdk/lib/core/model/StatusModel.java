/*
 * Plain fields that Gson fills from the answer's status object; code is apart from the HTTP status
 * code.
 */
package sdk.lib.core.model;

/** The gateway's own status of an answer. */
public class StatusModel {
    public int code;
    public String message;
}
