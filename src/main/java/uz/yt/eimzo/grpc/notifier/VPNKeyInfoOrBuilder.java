package uz.yt.eimzo.grpc.notifier;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by VPNKeyInfo and its Builder, so code can read fields from either without
 * building a message. The String getters never return null; an unset field reads as "". The Bytes
 * variants give the same value as UTF-8.
 */
public interface VPNKeyInfoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:notifier.VPNKeyInfo)
    MessageOrBuilder {

  /**
   * <code>string serialNumber = 1;</code>
   * @return The serialNumber.
   */
  String getSerialNumber();
  /**
   * <code>string serialNumber = 1;</code>
   * @return The bytes for serialNumber.
   */
  ByteString
      getSerialNumberBytes();

  /**
   * <code>string X500Name = 2;</code>
   * @return The x500Name.
   */
  String getX500Name();
  /**
   * <code>string X500Name = 2;</code>
   * @return The bytes for x500Name.
   */
  ByteString
      getX500NameBytes();

  /**
   * <code>string validFrom = 3;</code>
   * @return The validFrom.
   */
  String getValidFrom();
  /**
   * <code>string validFrom = 3;</code>
   * @return The bytes for validFrom.
   */
  ByteString
      getValidFromBytes();

  /**
   * <code>string validTo = 4;</code>
   * @return The validTo.
   */
  String getValidTo();
  /**
   * <code>string validTo = 4;</code>
   * @return The bytes for validTo.
   */
  ByteString
      getValidToBytes();
}
