/*
 * Holds four string fields (serialNumber, X500Name, validFrom, validTo) as an immutable protobuf
 * message, with a nested Builder for construction and one shared PARSER for decoding. Values come
 * in through the Builder's setters, which buildPartial copies into a new instance, or from the
 * wire: every static parseFrom overload delegates to PARSER, and PARSER runs the private stream
 * constructor, which reads tags until the input ends. Each field is stored as an Object that is
 * switched lazily between a String and a UTF-8 ByteString, caching whichever form was last
 * requested. Serialization skips empty strings, and the serialized size and hash code are memoized
 * after the first computation.
 */
package uz.yt.eimzo.grpc.notifier;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code notifier.VPNKeyInfo}
 */
public final class VPNKeyInfo extends GeneratedMessageV3 implements VPNKeyInfoOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use VPNKeyInfo.newBuilder() to construct.
  private VPNKeyInfo(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Starts all four fields as empty strings, so getters on DEFAULT_INSTANCE and on a freshly
   * parsed message with missing fields return "" rather than null.
   */
  private VPNKeyInfo() {
    serialNumber_ = "";
    x500Name_ = "";
    validFrom_ = "";
    validTo_ = "";
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new VPNKeyInfo();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Fills a new instance directly from the wire by reading one tag at a time; PARSER is the only
   * caller, and every parseFrom overload passes through it.
   */
  private VPNKeyInfo(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any byte is consumed.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag packs the field number and wire type as (number << 3) | type, and readTag returns
        // 0 once the input is exhausted, which ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // 10 is (1 << 3) | 2, meaning field 1 with the length-delimited wire type;
          // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes that are not
          // valid UTF-8.
          case 10: {
            String s = input.readStringRequireUtf8();

            serialNumber_ = s;
            break;
          }
          // 18 is (2 << 3) | 2, so field 2 (X500Name) as a length-delimited string.
          case 18: {
            String s = input.readStringRequireUtf8();

            x500Name_ = s;
            break;
          }
          // 26 is (3 << 3) | 2, so field 3 (validFrom).
          case 26: {
            String s = input.readStringRequireUtf8();

            validFrom_ = s;
            break;
          }
          // 34 is (4 << 3) | 2, so field 4 (validTo); a repeated occurrence of any of these tags
          // overwrites the earlier value, so the last one wins.
          case 34: {
            String s = input.readStringRequireUtf8();

            validTo_ = s;
            break;
          }
          // Tags not listed above are kept in unknownFields so they are written back out
          // unchanged; parseUnknownField returns false on an end-group tag, which also stops the
          // loop.
          default: {
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly filled instance lets Builder.mergeFrom(CodedInputStream, ...) recover
      // the fields that were read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (UninitializedMessageException e) {
      throw e.asInvalidProtocolBufferException().setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O failures are wrapped so that callers of this constructor only ever see
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even an unfinished message carries a non-null
      // unknown field set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return uz.yt.eimzo.grpc.notifier.NotifierService.internal_static_notifier_VPNKeyInfo_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return uz.yt.eimzo.grpc.notifier.NotifierService.internal_static_notifier_VPNKeyInfo_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            uz.yt.eimzo.grpc.notifier.VPNKeyInfo.class, uz.yt.eimzo.grpc.notifier.VPNKeyInfo.Builder.class);
  }

  public static final int SERIALNUMBER_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString; volatile so that a form cached by one getter is
   * published to other threads, and both forms are immutable, so a race only repeats the
   * conversion.
   */
  private volatile Object serialNumber_;
  /**
   * <code>string serialNumber = 1;</code>
   * @return The serialNumber.
   */
  @Override
  public String getSerialNumber() {
    // Decodes a ByteString once and stores the String, so later calls return it without decoding
    // again.
    Object ref = serialNumber_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      serialNumber_ = s;
      return s;
    }
  }
  /**
   * <code>string serialNumber = 1;</code>
   * @return The bytes for serialNumber.
   */
  @Override
  public ByteString
      getSerialNumberBytes() {
    // Encodes the String to UTF-8 and stores the ByteString in its place; alternating calls to
    // getSerialNumber and getSerialNumberBytes therefore convert again each time, because each
    // call replaces the cached form.
    Object ref = serialNumber_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      serialNumber_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int X500NAME_FIELD_NUMBER = 2;
  /**
   * Same String/ByteString caching as serialNumber_, for field 2.
   */
  private volatile Object x500Name_;
  /**
   * <code>string X500Name = 2;</code>
   * @return The x500Name.
   */
  @Override
  public String getX500Name() {
    Object ref = x500Name_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      x500Name_ = s;
      return s;
    }
  }
  /**
   * <code>string X500Name = 2;</code>
   * @return The bytes for x500Name.
   */
  @Override
  public ByteString
      getX500NameBytes() {
    Object ref = x500Name_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      x500Name_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int VALIDFROM_FIELD_NUMBER = 3;
  /**
   * Same String/ByteString caching as serialNumber_, for field 3.
   */
  private volatile Object validFrom_;
  /**
   * <code>string validFrom = 3;</code>
   * @return The validFrom.
   */
  @Override
  public String getValidFrom() {
    Object ref = validFrom_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      validFrom_ = s;
      return s;
    }
  }
  /**
   * <code>string validFrom = 3;</code>
   * @return The bytes for validFrom.
   */
  @Override
  public ByteString
      getValidFromBytes() {
    Object ref = validFrom_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      validFrom_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int VALIDTO_FIELD_NUMBER = 4;
  /**
   * Same String/ByteString caching as serialNumber_, for field 4.
   */
  private volatile Object validTo_;
  /**
   * <code>string validTo = 4;</code>
   * @return The validTo.
   */
  @Override
  public String getValidTo() {
    Object ref = validTo_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      validTo_ = s;
      return s;
    }
  }
  /**
   * <code>string validTo = 4;</code>
   * @return The bytes for validTo.
   */
  @Override
  public ByteString
      getValidToBytes() {
    Object ref = validTo_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      validTo_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Tri-state cache: -1 not yet checked, 0 false, 1 true; with no required fields the check always
   * settles on 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in ascending field-number order, and an empty string is omitted entirely,
    // so a message holding only defaults plus no unknown fields serializes to zero bytes.
    if (!GeneratedMessageV3.isStringEmpty(serialNumber_)) {
      GeneratedMessageV3.writeString(output, 1, serialNumber_);
    }
    if (!GeneratedMessageV3.isStringEmpty(x500Name_)) {
      GeneratedMessageV3.writeString(output, 2, x500Name_);
    }
    if (!GeneratedMessageV3.isStringEmpty(validFrom_)) {
      GeneratedMessageV3.writeString(output, 3, validFrom_);
    }
    if (!GeneratedMessageV3.isStringEmpty(validTo_)) {
      GeneratedMessageV3.writeString(output, 4, validTo_);
    }
    // Unknown fields captured while parsing are appended after the known ones.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; the value can be cached because the field contents never change
    // after construction, only their String or ByteString form.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!GeneratedMessageV3.isStringEmpty(serialNumber_)) {
      // computeStringSize counts tag, length prefix and bytes; for example serialNumber "AB" gives
      // 1 tag byte + 1 length byte + 2 data bytes = 4.
      size += GeneratedMessageV3.computeStringSize(1, serialNumber_);
    }
    if (!GeneratedMessageV3.isStringEmpty(x500Name_)) {
      size += GeneratedMessageV3.computeStringSize(2, x500Name_);
    }
    if (!GeneratedMessageV3.isStringEmpty(validFrom_)) {
      size += GeneratedMessageV3.computeStringSize(3, validFrom_);
    }
    if (!GeneratedMessageV3.isStringEmpty(validTo_)) {
      size += GeneratedMessageV3.computeStringSize(4, validTo_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Compares through the String getters, so a field held as a ByteString equals the same text
    // held as a String; an object of any other type is handed to the superclass comparison.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof uz.yt.eimzo.grpc.notifier.VPNKeyInfo)) {
      return super.equals(obj);
    }
    uz.yt.eimzo.grpc.notifier.VPNKeyInfo other = (uz.yt.eimzo.grpc.notifier.VPNKeyInfo) obj;

    if (!getSerialNumber()
        .equals(other.getSerialNumber())) return false;
    if (!getX500Name()
        .equals(other.getX500Name())) return false;
    if (!getValidFrom()
        .equals(other.getValidFrom())) return false;
    if (!getValidTo()
        .equals(other.getValidTo())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks an uncomputed hash, so a hash that actually comes out as 0 is recomputed on every
    // call, giving the same value each time.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes the descriptor, each field number and each field's String hash with different prime
    // multipliers, keeping the result consistent with equals.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + SERIALNUMBER_FIELD_NUMBER;
    hash = (53 * hash) + getSerialNumber().hashCode();
    hash = (37 * hash) + X500NAME_FIELD_NUMBER;
    hash = (53 * hash) + getX500Name().hashCode();
    hash = (37 * hash) + VALIDFROM_FIELD_NUMBER;
    hash = (53 * hash) + getValidFrom().hashCode();
    hash = (37 * hash) + VALIDTO_FIELD_NUMBER;
    hash = (53 * hash) + getValidTo().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each byte-based overload throws InvalidProtocolBufferException on malformed input and returns
   * a fully built message.
   */
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The InputStream and CodedInputStream overloads go through parseWithIOException, which rethrows
   * the underlying IOException rather than a protocol exception when the stream itself fails.
   */
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * be read one after another from one stream.
   */
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance, for which toBuilder returns an empty Builder without
    // merging anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(uz.yt.eimzo.grpc.notifier.VPNKeyInfo prototype) {
    // Merging the prototype copies only its non-empty fields and its unknown fields into the fresh
    // Builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The identity check skips a pointless merge of an all-default message.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A Builder with a parent reports its changes to that parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code notifier.VPNKeyInfo}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:notifier.VPNKeyInfo)
      uz.yt.eimzo.grpc.notifier.VPNKeyInfoOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return uz.yt.eimzo.grpc.notifier.NotifierService.internal_static_notifier_VPNKeyInfo_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return uz.yt.eimzo.grpc.notifier.NotifierService.internal_static_notifier_VPNKeyInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              uz.yt.eimzo.grpc.notifier.VPNKeyInfo.class, uz.yt.eimzo.grpc.notifier.VPNKeyInfo.Builder.class);
    }

    // Construct using uz.yt.eimzo.grpc.notifier.VPNKeyInfo.newBuilder()
    private Builder() {
      // Builders are made only through newBuilder, toBuilder or newBuilderForType.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (uz.yt.eimzo.grpc.notifier.VPNKeyInfo.alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // Resets every field to "", matching the default instance.
      super.clear();
      serialNumber_ = "";

      x500Name_ = "";

      validFrom_ = "";

      validTo_ = "";

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return uz.yt.eimzo.grpc.notifier.NotifierService.internal_static_notifier_VPNKeyInfo_descriptor;
    }

    @Override
    public uz.yt.eimzo.grpc.notifier.VPNKeyInfo getDefaultInstanceForType() {
      return uz.yt.eimzo.grpc.notifier.VPNKeyInfo.getDefaultInstance();
    }

    @Override
    public uz.yt.eimzo.grpc.notifier.VPNKeyInfo build() {
      uz.yt.eimzo.grpc.notifier.VPNKeyInfo result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public uz.yt.eimzo.grpc.notifier.VPNKeyInfo buildPartial() {
      // The field references are copied as they stand, in whichever String or ByteString form they
      // currently have; both are immutable, so later setter calls on this Builder only reassign
      // its own fields and leave the built message unchanged.
      uz.yt.eimzo.grpc.notifier.VPNKeyInfo result = new uz.yt.eimzo.grpc.notifier.VPNKeyInfo(this);
      result.serialNumber_ = serialNumber_;
      result.x500Name_ = x500Name_;
      result.validFrom_ = validFrom_;
      result.validTo_ = validTo_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // Another VPNKeyInfo takes the typed merge below; any other message type falls back to the
      // superclass's descriptor-driven merge.
      if (other instanceof uz.yt.eimzo.grpc.notifier.VPNKeyInfo) {
        return mergeFrom((uz.yt.eimzo.grpc.notifier.VPNKeyInfo)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(uz.yt.eimzo.grpc.notifier.VPNKeyInfo other) {
      // Merging the default instance changes nothing, so it returns immediately.
      if (other == uz.yt.eimzo.grpc.notifier.VPNKeyInfo.getDefaultInstance()) return this;
      // Only non-empty values overwrite; for example a builder holding serialNumber "A" merged
      // with a message whose serialNumber is "" keeps "A", so a merge can never reset a field to
      // empty.
      if (!other.getSerialNumber().isEmpty()) {
        // Copies the raw stored form, avoiding a UTF-8 conversion.
        serialNumber_ = other.serialNumber_;
        onChanged();
      }
      if (!other.getX500Name().isEmpty()) {
        x500Name_ = other.x500Name_;
        onChanged();
      }
      if (!other.getValidFrom().isEmpty()) {
        validFrom_ = other.validFrom_;
        onChanged();
      }
      if (!other.getValidTo().isEmpty()) {
        validTo_ = other.validTo_;
        onChanged();
      }
      // Unknown fields of the other message are merged into this builder's own unknown set.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      uz.yt.eimzo.grpc.notifier.VPNKeyInfo parsedMessage = null;
      try {
        // Parses a whole separate message and then merges it, rather than writing into this
        // builder field by field.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure the partly read message is taken from the exception; unwrapIOException
        // rethrows the original IOException if one was wrapped.
        parsedMessage = (uz.yt.eimzo.grpc.notifier.VPNKeyInfo) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        // Runs before the exception leaves this method, so fields read before a parse error are
        // still merged into the builder.
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Same String/ByteString representation as the message's field, starting as "".
     */
    private Object serialNumber_ = "";
    /**
     * <code>string serialNumber = 1;</code>
     * @return The serialNumber.
     */
    public String getSerialNumber() {
      Object ref = serialNumber_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        serialNumber_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string serialNumber = 1;</code>
     * @return The bytes for serialNumber.
     */
    public ByteString
        getSerialNumberBytes() {
      Object ref = serialNumber_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        serialNumber_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string serialNumber = 1;</code>
     * @param value The serialNumber to set.
     * @return This builder for chaining.
     */
    public Builder setSerialNumber(
        String value) {
      // Null is rejected; clearSerialNumber is the way to return to the empty default.
      if (value == null) {
    throw new NullPointerException();
  }

      serialNumber_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string serialNumber = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearSerialNumber() {

      // Sets the field to the default instance's value, which is "".
      serialNumber_ = getDefaultInstance().getSerialNumber();
      onChanged();
      return this;
    }
    /**
     * <code>string serialNumber = 1;</code>
     * @param value The bytes for serialNumber to set.
     * @return This builder for chaining.
     */
    public Builder setSerialNumberBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // checkByteStringIsUtf8 rejects bytes that are not valid UTF-8, so toStringUtf8 in the getters
  // always decodes text that round-trips.
  checkByteStringIsUtf8(value);

      serialNumber_ = value;
      onChanged();
      return this;
    }

    private Object x500Name_ = "";
    /**
     * <code>string X500Name = 2;</code>
     * @return The x500Name.
     */
    public String getX500Name() {
      Object ref = x500Name_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        x500Name_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string X500Name = 2;</code>
     * @return The bytes for x500Name.
     */
    public ByteString
        getX500NameBytes() {
      Object ref = x500Name_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        x500Name_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string X500Name = 2;</code>
     * @param value The x500Name to set.
     * @return This builder for chaining.
     */
    public Builder setX500Name(
        String value) {
      // Null is rejected; clearX500Name resets to "".
      if (value == null) {
    throw new NullPointerException();
  }

      x500Name_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string X500Name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearX500Name() {

      x500Name_ = getDefaultInstance().getX500Name();
      onChanged();
      return this;
    }
    /**
     * <code>string X500Name = 2;</code>
     * @param value The bytes for x500Name to set.
     * @return This builder for chaining.
     */
    public Builder setX500NameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Only valid UTF-8 bytes are accepted, as for setSerialNumberBytes.
  checkByteStringIsUtf8(value);

      x500Name_ = value;
      onChanged();
      return this;
    }

    private Object validFrom_ = "";
    /**
     * <code>string validFrom = 3;</code>
     * @return The validFrom.
     */
    public String getValidFrom() {
      Object ref = validFrom_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        validFrom_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string validFrom = 3;</code>
     * @return The bytes for validFrom.
     */
    public ByteString
        getValidFromBytes() {
      Object ref = validFrom_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        validFrom_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string validFrom = 3;</code>
     * @param value The validFrom to set.
     * @return This builder for chaining.
     */
    public Builder setValidFrom(
        String value) {
      // Null is rejected; clearValidFrom resets to "".
      if (value == null) {
    throw new NullPointerException();
  }

      validFrom_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string validFrom = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearValidFrom() {

      validFrom_ = getDefaultInstance().getValidFrom();
      onChanged();
      return this;
    }
    /**
     * <code>string validFrom = 3;</code>
     * @param value The bytes for validFrom to set.
     * @return This builder for chaining.
     */
    public Builder setValidFromBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Only valid UTF-8 bytes are accepted, as for setSerialNumberBytes.
  checkByteStringIsUtf8(value);

      validFrom_ = value;
      onChanged();
      return this;
    }

    private Object validTo_ = "";
    /**
     * <code>string validTo = 4;</code>
     * @return The validTo.
     */
    public String getValidTo() {
      Object ref = validTo_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        validTo_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string validTo = 4;</code>
     * @return The bytes for validTo.
     */
    public ByteString
        getValidToBytes() {
      Object ref = validTo_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        validTo_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string validTo = 4;</code>
     * @param value The validTo to set.
     * @return This builder for chaining.
     */
    public Builder setValidTo(
        String value) {
      // Null is rejected; clearValidTo resets to "".
      if (value == null) {
    throw new NullPointerException();
  }

      validTo_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string validTo = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearValidTo() {

      validTo_ = getDefaultInstance().getValidTo();
      onChanged();
      return this;
    }
    /**
     * <code>string validTo = 4;</code>
     * @param value The bytes for validTo to set.
     * @return This builder for chaining.
     */
    public Builder setValidToBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Only valid UTF-8 bytes are accepted, as for setSerialNumberBytes.
  checkByteStringIsUtf8(value);

      validTo_ = value;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces, rather than merges, the builder's unknown fields.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Combines the given unknown fields with the ones already held.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:notifier.VPNKeyInfo)
  }

  // @@protoc_insertion_point(class_scope:notifier.VPNKeyInfo)
  private static final uz.yt.eimzo.grpc.notifier.VPNKeyInfo DEFAULT_INSTANCE;
  static {
    // Built once in the static initializer; the identity checks in toBuilder and mergeFrom and all
    // clear* methods depend on this single instance.
    DEFAULT_INSTANCE = new uz.yt.eimzo.grpc.notifier.VPNKeyInfo();
  }

  public static uz.yt.eimzo.grpc.notifier.VPNKeyInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Stateless and shared by all parse paths; each call constructs a new message through the
   * private stream constructor.
   */
  private static final Parser<VPNKeyInfo>
      PARSER = new AbstractParser<VPNKeyInfo>() {
    @Override
    public VPNKeyInfo parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new VPNKeyInfo(input, extensionRegistry);
    }
  };

  /**
   * Exposes the same PARSER, for callers that parse without going through the static parseFrom
   * methods.
   */
  public static Parser<VPNKeyInfo> parser() {
    return PARSER;
  }

  @Override
  public Parser<VPNKeyInfo> getParserForType() {
    return PARSER;
  }

  @Override
  public uz.yt.eimzo.grpc.notifier.VPNKeyInfo getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
