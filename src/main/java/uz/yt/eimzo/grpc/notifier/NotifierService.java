/*
 * Holds the protobuf schema for the notifier messages and the Notifier service. A static
 * initializer parses an embedded serialized file descriptor, then takes each message's descriptor
 * by position and builds a field accessor table from it. The message classes read these
 * descriptors and tables through their package-private static fields. NotifierGrpc's descriptor
 * suppliers reach the schema through getDescriptor. Nothing here is safe to use until class
 * initialization has finished.
 */
package uz.yt.eimzo.grpc.notifier;

public final class NotifierService {
  private NotifierService() {}
  /**
   * Empty because the schema declares no extensions; the method exists so callers can use one API
   * for every schema.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // Delegates to the lite overload, since ExtensionRegistry extends ExtensionRegistryLite.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Descriptor fields, one per message, filled once in the static block and final after that.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_notifier_PingRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_notifier_PingRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_notifier_PingResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_notifier_PingResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_notifier_VPNKeyInfo_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_notifier_VPNKeyInfo_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_notifier_AuthInfoRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_notifier_AuthInfoRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_notifier_UserInfoRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_notifier_UserInfoRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_notifier_StatusResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_notifier_StatusResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_notifier_SignInfoRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_notifier_SignInfoRequest_fieldAccessorTable;

  /**
   * Returns the parsed schema. It is non-null after class initialization, because the static block
   * assigns it before any caller outside the class can run.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor split into concatenated literals. Changing any byte changes the
    // message and service definitions that everything else relies on.
    String[] descriptorData = {
      "\n\016notifier.proto\022\010notifier\"\r\n\013PingReques" +
      "t\"\\\n\014PingResponse\022(\n\nvpnKeyInfo\030\001 \001(\0132\024." +
      "notifier.VPNKeyInfo\022\026\n\016serverDateTime\030\002 " +
      "\001(\t\022\n\n\002IP\030\003 \001(\t\"X\n\nVPNKeyInfo\022\024\n\014serialN" +
      "umber\030\001 \001(\t\022\020\n\010x500Name\030\002 \001(\t\022\021\n\tvalidFr" +
      "om\030\003 \001(\t\022\017\n\007validTo\030\004 \001(\t\"X\n\017AuthInfoReq" +
      "uest\022\n\n\002id\030\001 \001(\t\022\014\n\004time\030\002 \001(\t\022+\n\010userIn" +
      "fo\030\003 \001(\0132\031.notifier.UserInfoRequest\"W\n\017U" +
      "serInfoRequest\022\016\n\006realIP\030\001 \001(\t\022\014\n\004host\030\002" +
      " \001(\t\022\024\n\014serialNumber\030\003 \001(\t\022\020\n\010x500Name\030\004" +
      " \001(\t\",\n\016StatusResponse\022\n\n\002id\030\001 \001(\t\022\016\n\006st" +
      "atus\030\002 \001(\005\"\203\001\n\017SignInfoRequest\022\n\n\002id\030\001 \001" +
      "(\t\022\014\n\004time\030\002 \001(\t\022+\n\010userInfo\030\003 \001(\0132\031.not" +
      "ifier.UserInfoRequest\022\023\n\013signingTime\030\004 \001(" +
      "\t\022\024\n\014messageDiges\030\005 \001(\t2\311\001\n\010Notifier\0227\n\004" +
      "Ping\022\025.notifier.PingRequest\032\026.notifier.Pi" +
      "ngResponse\"\000\022A\n\010SendAuth\022\031.notifier.AuthI" +
      "nfoRequest\032\030.notifier.StatusResponse\"\000\022A\n" +
      "\010SendSign\022\031.notifier.SignInfoRequest\032\030.no" +
      "tifier.StatusResponse\"\000BC\n\031uz.yt.eimzo.gr" +
      "pc.notifierB\017NotifierServiceP\001Z\023e-imzo-vp" +
      "n/notifierb\006proto3"
    };
    // The empty array means this schema depends on no other proto files. Parsing fails with an
    // exception at class load if the data is malformed.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Index-based lookup: positions 0 to 6 follow the message order inside descriptorData, so a
    // reordered schema would bind each field to the wrong message.
    internal_static_notifier_PingRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names are the camel-case property stems used to find getX and setX accessors
    // reflectively. PingRequest's list is empty because it has no fields.
    internal_static_notifier_PingRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_notifier_PingRequest_descriptor,
        new String[] { });
    internal_static_notifier_PingResponse_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Three entries, so PingResponse exposes VpnKeyInfo, ServerDateTime and IP through reflection
    // in that order.
    internal_static_notifier_PingResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_notifier_PingResponse_descriptor,
        new String[] { "VpnKeyInfo", "ServerDateTime", "IP", });
    internal_static_notifier_VPNKeyInfo_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_notifier_VPNKeyInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_notifier_VPNKeyInfo_descriptor,
        new String[] { "SerialNumber", "X500Name", "ValidFrom", "ValidTo", });
    internal_static_notifier_AuthInfoRequest_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_notifier_AuthInfoRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_notifier_AuthInfoRequest_descriptor,
        new String[] { "Id", "Time", "UserInfo", });
    internal_static_notifier_UserInfoRequest_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_notifier_UserInfoRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_notifier_UserInfoRequest_descriptor,
        new String[] { "RealIP", "Host", "SerialNumber", "X500Name", });
    // StatusResponse takes index 5 and is the response type shared by SendAuth and SendSign.
    internal_static_notifier_StatusResponse_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_notifier_StatusResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_notifier_StatusResponse_descriptor,
        new String[] { "Id", "Status", });
    internal_static_notifier_SignInfoRequest_descriptor =
      getDescriptor().getMessageTypes().get(6);
    // SignInfoRequest repeats AuthInfoRequest's first three properties and adds SigningTime and
    // MessageDiges, for five in all.
    internal_static_notifier_SignInfoRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_notifier_SignInfoRequest_descriptor,
        new String[] { "Id", "Time", "UserInfo", "SigningTime", "MessageDiges", });
  }

}
