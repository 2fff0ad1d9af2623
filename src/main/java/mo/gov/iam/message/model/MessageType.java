/*
 * Lists two message kinds, Personal and Topic, as plain constants with no fields.
 */
package mo.gov.iam.message.model;

public enum MessageType {

    Personal, Topic
}
