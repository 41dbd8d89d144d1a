/*
 * Encodes and decodes one signalling message in protobuf wire format without generated code. A Msg
 * is filled through its Builder or by parseFrom, then read through getters. toByteArray writes
 * only the fields that differ from their default, in field-number order, and nests ProtoFile as
 * field 11. The Builder hands out its message on build and keeps working on a copy, so a built Msg
 * does not change afterwards.
 */
package com.pingan.pavideo.main.im.entity;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 长连接消息实体 (proto3), written by hand over protobuf's coded streams:
 * <pre>
 * message Msg {
 *   int32 type = 1; int32 seq = 2; string appIdFrom = 3; string appIdTo = 4; string from = 5;
 *   string to = 6; int32 ver = 7; int64 time = 8; string data = 9; string msgId = 10;
 *   ProtoFile pFile = 11;
 *   message ProtoFile { string type = 1; string name = 2; bytes data = 3; }
 * }
 * </pre>
 * As in generated code, unset fields read as 0 or "" and setters refuse null.
 */
public final class PaPhoneMsgEntity {

    private PaPhoneMsgEntity() {
    }

    /**
     * Every String and ByteString setter uses this, so a null argument throws NullPointerException
     * before the field changes.
     */
    private static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static final class Msg {
        /**
         * Fields start at the proto3 defaults of 0 and empty string, so toByteArray can skip them
         * and a parse with the field absent reads the same value.
         */
        private int type;
        private int seq;
        private String appIdFrom = "";
        private String appIdTo = "";
        private String from = "";
        private String to = "";
        private int ver;
        private long time;
        private String data = "";
        private String msgId = "";
        /**
         * Null until set or parsed; getPFile hides that by returning an empty ProtoFile.
         */
        private ProtoFile pFile;

        private Msg() {
        }

        public int getType() {
            return type;
        }

        public int getSeq() {
            return seq;
        }

        public String getAppIdFrom() {
            return appIdFrom;
        }

        public String getAppIdTo() {
            return appIdTo;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public int getVer() {
            return ver;
        }

        public long getTime() {
            return time;
        }

        public String getData() {
            return data;
        }

        public String getMsgId() {
            return msgId;
        }

        public ProtoFile getPFile() {
            // Never returns null, so a caller cannot tell an absent file from an empty one through
            // this getter.
            return pFile == null ? ProtoFile.newBuilder().build() : pFile;
        }

        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                // Example: type 2 and to "u1", with everything else at its default, encode as the
                // bytes 08 02 32 02 75 31. That is the tag for field 1 as a varint, the value, the
                // tag for field 6 as length-delimited, the length, and then the UTF-8 characters.
                if (type != 0) out.writeInt32(1, type);
                if (seq != 0) out.writeInt32(2, seq);
                if (!appIdFrom.isEmpty()) out.writeString(3, appIdFrom);
                if (!appIdTo.isEmpty()) out.writeString(4, appIdTo);
                if (!from.isEmpty()) out.writeString(5, from);
                if (!to.isEmpty()) out.writeString(6, to);
                if (ver != 0) out.writeInt32(7, ver);
                if (time != 0) out.writeInt64(8, time);
                if (!data.isEmpty()) out.writeString(9, data);
                if (!msgId.isEmpty()) out.writeString(10, msgId);
                // Once set, field 11 is written even when the ProtoFile itself is empty, as a
                // zero-length entry.
                if (pFile != null) out.writeByteArray(11, pFile.toByteArray());
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                // Writing to a ByteArrayOutputStream does not raise IOException, so the checked
                // exception is only wrapped here.
                throw new RuntimeException(e);
            }
        }

        public ByteString toByteString() {
            return ByteString.copyFrom(toByteArray());
        }

        public static Msg parseFrom(ByteBuffer buffer) throws InvalidProtocolBufferException {
            CodedInputStream in = CodedInputStream.newInstance(buffer);
            Builder b = newBuilder();
            try {
                int tag;
                // readTag returns 0 at the end of the input. Each case value is the field number
                // shifted left by three plus the wire type, e.g. 8 is field 1 as a varint and 90
                // is field 11 as length-delimited. A field seen twice keeps its last value.
                while ((tag = in.readTag()) != 0) {
                    switch (tag) {
                        case 8: b.msg.type = in.readInt32(); break;
                        case 16: b.msg.seq = in.readInt32(); break;
                        // Text that is not valid UTF-8 makes the parse fail with
                        // InvalidProtocolBufferException.
                        case 26: b.msg.appIdFrom = in.readStringRequireUtf8(); break;
                        case 34: b.msg.appIdTo = in.readStringRequireUtf8(); break;
                        case 42: b.msg.from = in.readStringRequireUtf8(); break;
                        case 50: b.msg.to = in.readStringRequireUtf8(); break;
                        case 56: b.msg.ver = in.readInt32(); break;
                        case 64: b.msg.time = in.readInt64(); break;
                        case 74: b.msg.data = in.readStringRequireUtf8(); break;
                        case 82: b.msg.msgId = in.readStringRequireUtf8(); break;
                        case 90: b.msg.pFile = ProtoFile.parseFrom(in.readByteArray()); break;
                        // Unknown fields are skipped and not kept, so re-encoding the message
                        // drops them.
                        default: in.skipField(tag); break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // InvalidProtocolBufferException is itself an IOException, so it is caught first
                // and rethrown to avoid wrapping it twice.
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return b.build();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Copies every field. The pFile reference is shared, and a built ProtoFile has no setters.
         */
        public static Builder newBuilder(Msg prototype) {
            Builder b = new Builder();
            b.msg.type = prototype.type;
            b.msg.seq = prototype.seq;
            b.msg.appIdFrom = prototype.appIdFrom;
            b.msg.appIdTo = prototype.appIdTo;
            b.msg.from = prototype.from;
            b.msg.to = prototype.to;
            b.msg.ver = prototype.ver;
            b.msg.time = prototype.time;
            b.msg.data = prototype.data;
            b.msg.msgId = prototype.msgId;
            b.msg.pFile = prototype.pFile;
            return b;
        }

        public static final class Builder {
            private Msg msg = new Msg();

            public Builder setType(int value) {
                msg.type = value;
                return this;
            }

            public Builder setSeq(int value) {
                msg.seq = value;
                return this;
            }

            public Builder setAppIdFrom(String value) {
                msg.appIdFrom = checkNotNull(value);
                return this;
            }

            public Builder setAppIdTo(String value) {
                msg.appIdTo = checkNotNull(value);
                return this;
            }

            public Builder setFrom(String value) {
                msg.from = checkNotNull(value);
                return this;
            }

            public Builder setTo(String value) {
                msg.to = checkNotNull(value);
                return this;
            }

            public Builder setVer(int value) {
                msg.ver = value;
                return this;
            }

            public Builder setTime(long value) {
                msg.time = value;
                return this;
            }

            public Builder setData(String value) {
                msg.data = checkNotNull(value);
                return this;
            }

            public Builder setMsgId(String value) {
                msg.msgId = checkNotNull(value);
                return this;
            }

            public Builder setPFile(ProtoFile.Builder value) {
                // The nested builder is built here at once, so later changes to that builder are
                // not seen in this message.
                msg.pFile = value.build();
                return this;
            }

            /**
             * Returns the message being filled and gives the builder a copy of it, so later
             * setters on this builder do not reach the returned Msg. Example: setType(1).build()
             * followed by setType(2).build() yields two messages, with types 1 and 2.
             */
            public Msg build() {
                Msg built = msg;
                msg = newBuilder(built).msg;
                return built;
            }
        }

        public static final class ProtoFile {
            private String type = "";
            private String name = "";
            private ByteString data = ByteString.EMPTY;

            private ProtoFile() {
            }

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public ByteString getData() {
                return data;
            }

            byte[] toByteArray() throws IOException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                if (!type.isEmpty()) out.writeString(1, type);
                if (!name.isEmpty()) out.writeString(2, name);
                if (!data.isEmpty()) out.writeBytes(3, data);
                out.flush();
                return bytes.toByteArray();
            }

            /**
             * Reads the bytes of field 11. Tags 10, 18 and 26 are fields 1, 2 and 3 with wire type
             * 2, and unknown fields are skipped.
             */
            static ProtoFile parseFrom(byte[] bytes) throws IOException {
                CodedInputStream in = CodedInputStream.newInstance(bytes);
                ProtoFile f = new ProtoFile();
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag) {
                        case 10: f.type = in.readStringRequireUtf8(); break;
                        case 18: f.name = in.readStringRequireUtf8(); break;
                        case 26: f.data = in.readBytes(); break;
                        default: in.skipField(tag); break;
                    }
                }
                return f;
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public static final class Builder {
                private final ProtoFile file = new ProtoFile();

                public Builder setType(String value) {
                    file.type = checkNotNull(value);
                    return this;
                }

                public Builder setName(String value) {
                    file.name = checkNotNull(value);
                    return this;
                }

                public Builder setData(ByteString value) {
                    file.data = checkNotNull(value);
                    return this;
                }

                /**
                 * Copies into a new ProtoFile on each call, so one builder can produce several
                 * independent files.
                 */
                public ProtoFile build() {
                    ProtoFile built = new ProtoFile();
                    built.type = file.type;
                    built.name = file.name;
                    built.data = file.data;
                    return built;
                }
            }
        }
    }
}
