/*
 * Provides the client stubs and server binding for a gRPC service with one unary call,
 * GetTimestamp, which takes a TimestampInfoRequest and returns a TimestampInfoResponse. The method
 * descriptor and the service descriptor are each built lazily on first use and cached in volatile
 * statics, and every stub and the server binding fetch them through their getters. Clients choose
 * an async, blocking or future stub, each wrapping a Channel plus CallOptions. Servers subclass
 * TSAProxyImplBase, override getTimestamp and register it through bindService, which sends
 * incoming calls through MethodHandlers by numeric method id.
 */
package uz.yt.eimzo.grpc.tsaproxy;

@io.grpc.stub.annotations.GrpcGenerated
public final class TSAProxyGrpc {

  private TSAProxyGrpc() {}

  /**
   * Joined with "GetTimestamp" and a '/' to form the full method name that both client and server
   * match calls on.
   */
  public static final java.lang.String SERVICE_NAME = "tsaproxy.TSAProxy";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest,
      uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse> getGetTimestampMethod;

  /**
   * Returns the shared GetTimestamp descriptor using double-checked locking: the volatile field is
   * read once without a lock, and only when it is null is the class lock taken and the field read
   * again, so callers racing on first use still end up with one instance.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetTimestamp",
      requestType = uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest.class,
      responseType = uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest,
      uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse> getGetTimestampMethod() {
    // Working on a local copy means the fast path reads the volatile field just once.
    io.grpc.MethodDescriptor<uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest, uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse> getGetTimestampMethod;
    if ((getGetTimestampMethod = TSAProxyGrpc.getGetTimestampMethod) == null) {
      synchronized (TSAProxyGrpc.class) {
        if ((getGetTimestampMethod = TSAProxyGrpc.getGetTimestampMethod) == null) {
          // The marshallers use the messages' default instances to serialize and parse protobuf
          // bytes, and the schema supplier lets reflection tools find the proto definition of this
          // method.
          TSAProxyGrpc.getGetTimestampMethod = getGetTimestampMethod =
              io.grpc.MethodDescriptor.<uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest, uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetTimestamp"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse.getDefaultInstance()))
              .setSchemaDescriptor(new TSAProxyMethodDescriptorSupplier("GetTimestamp"))
              .build();
        }
      }
    }
    return getGetTimestampMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static TSAProxyStub newStub(io.grpc.Channel channel) {
    // Gives AbstractStub a way to construct this stub type; copies made later with new options,
    // such as a deadline, go through build instead.
    io.grpc.stub.AbstractStub.StubFactory<TSAProxyStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TSAProxyStub>() {
        @java.lang.Override
        public TSAProxyStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TSAProxyStub(channel, callOptions);
        }
      };
    return TSAProxyStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static TSAProxyBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<TSAProxyBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TSAProxyBlockingStub>() {
        @java.lang.Override
        public TSAProxyBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TSAProxyBlockingStub(channel, callOptions);
        }
      };
    return TSAProxyBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static TSAProxyFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<TSAProxyFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TSAProxyFutureStub>() {
        @java.lang.Override
        public TSAProxyFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TSAProxyFutureStub(channel, callOptions);
        }
      };
    return TSAProxyFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base class; a subclass that does not override getTimestamp answers each call with
   * UNIMPLEMENTED.
   */
  public static abstract class TSAProxyImplBase implements io.grpc.BindableService {

    public void getTimestamp(uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest request,
        io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse> responseObserver) {
      // Completes the call with an UNIMPLEMENTED status instead of leaving the client waiting.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetTimestampMethod(), responseObserver);
    }

    /**
     * Final so that every subclass registers the same cached descriptors, with the unary handler
     * tagged METHODID_GET_TIMESTAMP that leads back to this object's getTimestamp.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getGetTimestampMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest,
                uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse>(
                  this, METHODID_GET_TIMESTAMP)))
          .build();
    }
  }

  /**
   * Async stub: results and errors arrive on the StreamObserver callbacks, and the call itself
   * returns immediately.
   */
  public static final class TSAProxyStub extends io.grpc.stub.AbstractAsyncStub<TSAProxyStub> {
    private TSAProxyStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TSAProxyStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TSAProxyStub(channel, callOptions);
    }

    public void getTimestamp(uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest request,
        io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse> responseObserver) {
      // Each call opens a new ClientCall on the channel and carries this stub's options, such as
      // its deadline.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetTimestampMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking stub: the calling thread waits until the single response or an error status arrives.
   */
  public static final class TSAProxyBlockingStub extends io.grpc.stub.AbstractBlockingStub<TSAProxyBlockingStub> {
    private TSAProxyBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TSAProxyBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TSAProxyBlockingStub(channel, callOptions);
    }

    public uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse getTimestamp(uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest request) {
      // A failing status is thrown as a StatusRuntimeException instead of being returned.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetTimestampMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future stub: returns a ListenableFuture that completes with the response or fails with the
   * call's status.
   */
  public static final class TSAProxyFutureStub extends io.grpc.stub.AbstractFutureStub<TSAProxyFutureStub> {
    private TSAProxyFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TSAProxyFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TSAProxyFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse> getTimestamp(
        uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetTimestampMethod(), getCallOptions()), request);
    }
  }

  /**
   * Must match the case in MethodHandlers.invoke; bindService passes this value to route
   * GetTimestamp calls.
   */
  private static final int METHODID_GET_TIMESTAMP = 0;

  /**
   * One adapter covering every call shape, dispatching on methodId; only the unary invoke has a
   * real case.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final TSAProxyImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(TSAProxyImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // An id without a case here reaches the default and throws AssertionError.
      switch (methodId) {
        case METHODID_GET_TIMESTAMP:
          serviceImpl.getTimestamp((uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest) request,
              (io.grpc.stub.StreamObserver<uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse>) responseObserver);
          break;
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // No streaming methods are declared, so every id falls to the default and throws.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Resolves the protobuf file descriptor held by TSAProxyService and, inside it, the service
   * named "TSAProxy".
   */
  private static abstract class TSAProxyBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    TSAProxyBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return uz.yt.eimzo.grpc.tsaproxy.TSAProxyService.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Returns null if the file declares no service by that name.
      return getFileDescriptor().findServiceByName("TSAProxy");
    }
  }

  private static final class TSAProxyFileDescriptorSupplier
      extends TSAProxyBaseDescriptorSupplier {
    TSAProxyFileDescriptorSupplier() {}
  }

  /**
   * Adds a lookup of one method, by name, inside the service descriptor.
   */
  private static final class TSAProxyMethodDescriptorSupplier
      extends TSAProxyBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    TSAProxyMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the service descriptor with the same double-checked locking; the nested
   * getGetTimestampMethod call takes the same class lock, which is allowed because Java monitors
   * are re-entrant.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (TSAProxyGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new TSAProxyFileDescriptorSupplier())
              .addMethod(getGetTimestampMethod())
              .build();
        }
      }
    }
    return result;
  }
}
