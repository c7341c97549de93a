/*
 * Builds the protobuf file descriptor that TSAProxyGrpc's schema suppliers read, together with a
 * descriptor and a reflection accessor table for each of the request and response message types.
 * All of them are set once, in the static initializer, when the class is loaded.
 */
package uz.yt.eimzo.grpc.tsaproxy;

public final class TSAProxyService {
  private TSAProxyService() {}

  /**
   * The body is empty, so there are no extensions to register.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Passes the registry on to the lite overload, so this does nothing either.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned once in the static block, before any other static field here is derived from it.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_tsaproxy_TimestampInfoRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_tsaproxy_TimestampInfoRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_tsaproxy_TimestampInfoResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_tsaproxy_TimestampInfoResponse_fieldAccessorTable;

  static {
    // Serialized descriptor data kept as string pieces and parsed by
    // internalBuildGeneratedFileFrom; the empty array that follows means it depends on no other
    // file descriptors.
    String[] descriptorData = {
      "\n\016tsaproxy.proto\022\010tsaproxy\"\'\n\024TimestampI" +
      "nfoRequest\022\017\n\007request\030\001 \001(\014\")\n\025Timestamp" +
      "InfoResponse\022\020\n\010response\030\001 \001(\0142]\n\010TSAPro" +
      "xy\022Q\n\014GetTimestamp\022\036.tsaproxy.TimestampI" +
      "nfoRequest\032\037.tsaproxy.TimestampInfoRespo" +
      "nse\"\000BC\n\031uz.yt.eimzo.grpc.tsaproxyB\017TSAPr" +
      "oxyServiceP\001Z\023e-imzo-vpn/tsaproxyb\006proto3"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Message types are indexed in declaration order, request at 0 and response at 1; each
    // accessor table pairs a descriptor with one field name used to find its accessors by
    // reflection.
    internal_static_tsaproxy_TimestampInfoRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_tsaproxy_TimestampInfoRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_tsaproxy_TimestampInfoRequest_descriptor,
        new String[] { "Request", });
    internal_static_tsaproxy_TimestampInfoResponse_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_tsaproxy_TimestampInfoResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_tsaproxy_TimestampInfoResponse_descriptor,
        new String[] { "Response", });
  }
}
