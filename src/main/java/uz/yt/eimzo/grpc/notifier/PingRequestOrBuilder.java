/*
 * Read view of PingRequest, which has no fields, so it adds nothing.
 */
package uz.yt.eimzo.grpc.notifier;

public interface PingRequestOrBuilder extends
    com.google.protobuf.MessageOrBuilder {
}
