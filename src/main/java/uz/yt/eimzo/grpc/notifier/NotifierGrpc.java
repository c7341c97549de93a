/*
 * Declares the client and server bindings for the notifier.Notifier service, which has three unary
 * calls: Ping, SendAuth and SendSign. Each call's MethodDescriptor is built lazily on first use
 * and cached in a volatile static field. The async, blocking and future stubs all send calls
 * through those descriptors. On the server side, bindService pairs each descriptor with a
 * MethodHandlers instance, which dispatches on a METHODID constant to the matching
 * NotifierImplBase method. getServiceDescriptor gathers the same three descriptors and links them
 * to the protobuf schema that NotifierService holds.
 */
package uz.yt.eimzo.grpc.notifier;

@io.grpc.stub.annotations.GrpcGenerated
public final class NotifierGrpc {

  private NotifierGrpc() {}

  /**
   * Prefix of every full method name, so Ping travels as "notifier.Notifier/Ping". Client and
   * server must agree on it exactly, or calls fail with UNIMPLEMENTED.
   */
  public static final java.lang.String SERVICE_NAME = "notifier.Notifier";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.notifier.PingRequest,
      uz.yt.eimzo.grpc.notifier.PingResponse> getPingMethod;

  /**
   * Returns the Ping descriptor using double-checked locking on the volatile field. The first
   * caller builds it, and later callers get the same instance without taking the lock.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Ping",
      requestType = uz.yt.eimzo.grpc.notifier.PingRequest.class,
      responseType = uz.yt.eimzo.grpc.notifier.PingResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.notifier.PingRequest,
      uz.yt.eimzo.grpc.notifier.PingResponse> getPingMethod() {
    // Local copy, so the volatile field is read once on the fast path and the returned value can't
    // change between the null check and the return.
    io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.notifier.PingRequest, uz.yt.eimzo.grpc.notifier.PingResponse> getPingMethod;
    if ((getPingMethod = NotifierGrpc.getPingMethod) == null) {
      // The second null check under the class lock stops two threads that both saw null from each
      // building and publishing their own descriptor.
      synchronized (NotifierGrpc.class) {
        if ((getPingMethod = NotifierGrpc.getPingMethod) == null) {
          // Marshallers come from the default instances, so requests and responses are serialized
          // as PingRequest and PingResponse protobuf messages. The schema supplier resolves the
          // protobuf method descriptor only when asked.
          NotifierGrpc.getPingMethod = getPingMethod =
              io.grpc.MethodDescriptor.<uz.yt.eimzo.grpc.notifier.PingRequest, uz.yt.eimzo.grpc.notifier.PingResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Ping"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  uz.yt.eimzo.grpc.notifier.PingRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  uz.yt.eimzo.grpc.notifier.PingResponse.getDefaultInstance()))
              .setSchemaDescriptor(new NotifierMethodDescriptorSupplier("Ping"))
              .build();
        }
      }
    }
    // Never null here, because either the fast path saw a cached value or the locked branch just
    // built one.
    return getPingMethod;
  }

  /**
   * Cache for the SendAuth descriptor; it stays null until getSendAuthMethod is first called.
   */
  private static volatile io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.notifier.AuthInfoRequest,
      uz.yt.eimzo.grpc.notifier.StatusResponse> getSendAuthMethod;

  /**
   * Same lazy pattern as getPingMethod, for the unary SendAuth call that takes AuthInfoRequest and
   * returns StatusResponse.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SendAuth",
      requestType = uz.yt.eimzo.grpc.notifier.AuthInfoRequest.class,
      responseType = uz.yt.eimzo.grpc.notifier.StatusResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.notifier.AuthInfoRequest,
      uz.yt.eimzo.grpc.notifier.StatusResponse> getSendAuthMethod() {
    io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.notifier.AuthInfoRequest, uz.yt.eimzo.grpc.notifier.StatusResponse> getSendAuthMethod;
    if ((getSendAuthMethod = NotifierGrpc.getSendAuthMethod) == null) {
      synchronized (NotifierGrpc.class) {
        if ((getSendAuthMethod = NotifierGrpc.getSendAuthMethod) == null) {
          NotifierGrpc.getSendAuthMethod = getSendAuthMethod =
              io.grpc.MethodDescriptor.<uz.yt.eimzo.grpc.notifier.AuthInfoRequest, uz.yt.eimzo.grpc.notifier.StatusResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SendAuth"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  uz.yt.eimzo.grpc.notifier.AuthInfoRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  uz.yt.eimzo.grpc.notifier.StatusResponse.getDefaultInstance()))
              .setSchemaDescriptor(new NotifierMethodDescriptorSupplier("SendAuth"))
              .build();
        }
      }
    }
    return getSendAuthMethod;
  }

  /**
   * Cache for the SendSign descriptor; it stays null until getSendSignMethod is first called.
   */
  private static volatile io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.notifier.SignInfoRequest,
      uz.yt.eimzo.grpc.notifier.StatusResponse> getSendSignMethod;

  /**
   * Same lazy pattern, for the unary SendSign call that takes SignInfoRequest and returns
   * StatusResponse; it shares its response type with SendAuth.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SendSign",
      requestType = uz.yt.eimzo.grpc.notifier.SignInfoRequest.class,
      responseType = uz.yt.eimzo.grpc.notifier.StatusResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.notifier.SignInfoRequest,
      uz.yt.eimzo.grpc.notifier.StatusResponse> getSendSignMethod() {
    io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.notifier.SignInfoRequest, uz.yt.eimzo.grpc.notifier.StatusResponse> getSendSignMethod;
    if ((getSendSignMethod = NotifierGrpc.getSendSignMethod) == null) {
      synchronized (NotifierGrpc.class) {
        if ((getSendSignMethod = NotifierGrpc.getSendSignMethod) == null) {
          NotifierGrpc.getSendSignMethod = getSendSignMethod =
              io.grpc.MethodDescriptor.<uz.yt.eimzo.grpc.notifier.SignInfoRequest, uz.yt.eimzo.grpc.notifier.StatusResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "SendSign"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  uz.yt.eimzo.grpc.notifier.SignInfoRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  uz.yt.eimzo.grpc.notifier.StatusResponse.getDefaultInstance()))
              .setSchemaDescriptor(new NotifierMethodDescriptorSupplier("SendSign"))
              .build();
        }
      }
    }
    return getSendSignMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static NotifierStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub create the stub through the private constructor with the call
    // options it chooses.
    io.grpc.stub.AbstractStub.StubFactory<NotifierStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<NotifierStub>() {
        @java.lang.Override
        public NotifierStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new NotifierStub(channel, callOptions);
        }
      };
    // The stub starts with default call options; deadlines and metadata are added later through
    // the AbstractStub with* methods, each of which returns a new stub.
    return NotifierStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static NotifierBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<NotifierBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<NotifierBlockingStub>() {
        @java.lang.Override
        public NotifierBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new NotifierBlockingStub(channel, callOptions);
        }
      };
    // Same factory pattern, giving a stub whose calls block the calling thread until the reply or
    // an error arrives.
    return NotifierBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static NotifierFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<NotifierFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<NotifierFutureStub>() {
        @java.lang.Override
        public NotifierFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new NotifierFutureStub(channel, callOptions);
        }
      };
    // Same factory pattern, giving a stub that returns a ListenableFuture for each call.
    return NotifierFutureStub.newStub(factory, channel);
  }

  /**
   * Server base class. A subclass overrides the calls it serves and registers itself on a server,
   * which reaches these methods through bindService.
   */
  public static abstract class NotifierImplBase implements io.grpc.BindableService {

    public void ping(uz.yt.eimzo.grpc.notifier.PingRequest request,
        io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.notifier.PingResponse> responseObserver) {
      // If ping is not overridden, the caller gets an UNIMPLEMENTED status rather than a hang.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getPingMethod(), responseObserver);
    }

    public void sendAuth(uz.yt.eimzo.grpc.notifier.AuthInfoRequest request,
        io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.notifier.StatusResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSendAuthMethod(), responseObserver);
    }

    public void sendSign(uz.yt.eimzo.grpc.notifier.SignInfoRequest request,
        io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.notifier.StatusResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getSendSignMethod(), responseObserver);
    }

    /**
     * final, so every subclass registers exactly these three methods, each routed through a
     * MethodHandlers tagged with its METHODID. The descriptor passed to addMethod must be the same
     * one that getServiceDescriptor lists.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getPingMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                uz.yt.eimzo.grpc.notifier.PingRequest,
                uz.yt.eimzo.grpc.notifier.PingResponse>(
                  this, METHODID_PING)))
          .addMethod(
            getSendAuthMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                uz.yt.eimzo.grpc.notifier.AuthInfoRequest,
                uz.yt.eimzo.grpc.notifier.StatusResponse>(
                  this, METHODID_SEND_AUTH)))
          .addMethod(
            getSendSignMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                uz.yt.eimzo.grpc.notifier.SignInfoRequest,
                uz.yt.eimzo.grpc.notifier.StatusResponse>(
                  this, METHODID_SEND_SIGN)))
          .build();
    }
  }

  /**
   * Async client stub: each call returns at once, and the reply or error arrives later on the
   * supplied StreamObserver.
   */
  public static final class NotifierStub extends io.grpc.stub.AbstractAsyncStub<NotifierStub> {
    private NotifierStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub whenever options change, for example a deadline, so the new copy
     * keeps the same channel.
     */
    @java.lang.Override
    protected NotifierStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new NotifierStub(channel, callOptions);
    }

    public void ping(uz.yt.eimzo.grpc.notifier.PingRequest request,
        io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.notifier.PingResponse> responseObserver) {
      // Opens a new ClientCall for each invocation, carrying the stub's current options such as
      // deadline and metadata.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getPingMethod(), getCallOptions()), request, responseObserver);
    }

    public void sendAuth(uz.yt.eimzo.grpc.notifier.AuthInfoRequest request,
        io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.notifier.StatusResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSendAuthMethod(), getCallOptions()), request, responseObserver);
    }

    public void sendSign(uz.yt.eimzo.grpc.notifier.SignInfoRequest request,
        io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.notifier.StatusResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getSendSignMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client stub: a non-OK status reaches the caller as a StatusRuntimeException instead
   * of a return value.
   */
  public static final class NotifierBlockingStub extends io.grpc.stub.AbstractBlockingStub<NotifierBlockingStub> {
    private NotifierBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected NotifierBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new NotifierBlockingStub(channel, callOptions);
    }

    public uz.yt.eimzo.grpc.notifier.PingResponse ping(uz.yt.eimzo.grpc.notifier.PingRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPingMethod(), getCallOptions(), request);
    }

    public uz.yt.eimzo.grpc.notifier.StatusResponse sendAuth(uz.yt.eimzo.grpc.notifier.AuthInfoRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSendAuthMethod(), getCallOptions(), request);
    }

    public uz.yt.eimzo.grpc.notifier.StatusResponse sendSign(uz.yt.eimzo.grpc.notifier.SignInfoRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getSendSignMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future client stub: failures complete the returned future exceptionally, with the status as
   * the cause.
   */
  public static final class NotifierFutureStub extends io.grpc.stub.AbstractFutureStub<NotifierFutureStub> {
    private NotifierFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected NotifierFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new NotifierFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<uz.yt.eimzo.grpc.notifier.PingResponse> ping(
        uz.yt.eimzo.grpc.notifier.PingRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getPingMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<uz.yt.eimzo.grpc.notifier.StatusResponse> sendAuth(
        uz.yt.eimzo.grpc.notifier.AuthInfoRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSendAuthMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<uz.yt.eimzo.grpc.notifier.StatusResponse> sendSign(
        uz.yt.eimzo.grpc.notifier.SignInfoRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getSendSignMethod(), getCallOptions()), request);
    }
  }

  /**
   * Dispatch keys used by bindService and MethodHandlers.invoke. Each value must be unique and
   * appear in both places, otherwise the call hits the AssertionError branch.
   */
  private static final int METHODID_PING = 0;
  private static final int METHODID_SEND_AUTH = 1;
  private static final int METHODID_SEND_SIGN = 2;

  /**
   * Adapter that grpc-java calls for each incoming request. It implements all four call shapes,
   * but bindService wraps it only as a unary call.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final NotifierImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(NotifierImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Routes by the id fixed at construction. For example, METHODID_SEND_AUTH (1) casts the
      // request to AuthInfoRequest and calls sendAuth.
      switch (methodId) {
        case METHODID_PING:
          serviceImpl.ping((uz.yt.eimzo.grpc.notifier.PingRequest) request,
              (io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.notifier.PingResponse>) responseObserver);
          break;
        case METHODID_SEND_AUTH:
          serviceImpl.sendAuth((uz.yt.eimzo.grpc.notifier.AuthInfoRequest) request,
              (io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.notifier.StatusResponse>) responseObserver);
          break;
        case METHODID_SEND_SIGN:
          serviceImpl.sendSign((uz.yt.eimzo.grpc.notifier.SignInfoRequest) request,
              (io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.notifier.StatusResponse>) responseObserver);
          break;
        default:
          // Only reachable if an id is used that has no case here.
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidirectional calls. The service has no such calls, so
     * every id falls to default.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Shared schema lookup: gives reflection and tooling the protobuf file and service behind these
   * bindings.
   */
  private static abstract class NotifierBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    NotifierBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // The file descriptor is the one built in NotifierService's static initializer.
      return uz.yt.eimzo.grpc.notifier.NotifierService.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // The name must match the service declared in that descriptor; a lookup miss yields null.
      return getFileDescriptor().findServiceByName("Notifier");
    }
  }

  private static final class NotifierFileDescriptorSupplier
      extends NotifierBaseDescriptorSupplier {
    NotifierFileDescriptorSupplier() {}
  }

  /**
   * Adds a lookup of one method by name. Each lazily built MethodDescriptor carries one of these,
   * keyed by "Ping", "SendAuth" or "SendSign".
   */
  private static final class NotifierMethodDescriptorSupplier
      extends NotifierBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final java.lang.String methodName;

    NotifierMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // The result is null if methodName is not declared in the Notifier service.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the whole-service descriptor, published with the same double-checked locking as the
   * method fields.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the service descriptor once from the three method getters, which may build those
   * descriptors too. Both bindService and callers listing the service use it.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (NotifierGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new NotifierFileDescriptorSupplier())
              .addMethod(getPingMethod())
              .addMethod(getSendAuthMethod())
              .addMethod(getSendSignMethod())
              .build();
        }
      }
    }
    return result;
  }
}
