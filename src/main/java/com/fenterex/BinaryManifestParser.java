/*
 * Reads an Android binary XML document from a little-endian ByteBuffer and reports each namespace,
 * element start, element end and text node to a ParseListener. parse() pulls chunks one after
 * another through readChunk: an outer chunk, the string-pool chunk, an optional 0x180 chunk of
 * resource IDs resolved to attribute names, then node chunks until no bytes remain. Attribute
 * values are resolved through the PathResolver and the current locale, and six numeric attributes
 * are turned back into their manifest keywords by decodeAttributeValue. The cursor lives in the
 * parser's own buffer duplicate, so after a complete parse the buffer is exhausted and a second
 * parse() returns at once.
 */
package com.fenterex;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BinaryManifestParser {

    /**
     * Matched by exact attribute name, without namespace; only these attributes have an
     * integer-looking resolved value passed through decodeAttributeValue.
     */
    private static final Set<String> specialAttributes = new HashSet<String>(
            Arrays.asList(
                    "screenOrientation",
                    "configChanges",
                    "windowSoftInputMode",
                    "launchMode",
                    "installLocation",
                    "protectionLevel"
            )
    );

    /**
     * Every multi-byte field in the binary format is read in this order, set on the duplicate in
     * the constructor.
     */
    private final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    private final ByteBuffer buffer;
    private final PathResolver resources;
    private ParseListener listener;
    /**
     * Filled from the type-1 chunk in parse(); every name, namespace, prefix, URI and raw-value
     * index in node chunks is looked up here.
     */
    private StringTable stringPool;
    /**
     * String table from chunk-type 0x180
     */
    private String[] strings;
    /**
     * setLocale ignores null, so this is never null once constructed.
     */
    private Locale locale = LocaleConstants.DEFAULT;

    /**
     * The duplicate starts at the caller's current position but moves independently, so parsing
     * does not change the caller's buffer position.
     */
    public BinaryManifestParser(ByteBuffer buffer, PathResolver resources) {
        this.buffer = buffer.duplicate();
        // Needed because a ByteBuffer duplicate comes back big-endian whatever the source order
        // is.
        this.buffer.order(byteOrder);
        this.resources = resources;
    }

    /**
     * Reads the common 8-byte header (u16 type, u16 header size, u32 total size) at the cursor and
     * returns a typed header; it returns null only when no bytes remain and throws ChunkException
     * for a type it does not list.
     */
    private ChunkHeader readChunk() {
        ChunkHeader header = null;
        long position;

        if (!buffer.hasRemaining()) {
            return null;
        }
        // Kept so extra header fields can be skipped by jumping to position plus headerSize
        // instead of reading each one.
        position = buffer.position();

        int type = PrefsStore.readU16(buffer);
        int headerSize = PrefsStore.readU16(buffer);
        long size = PrefsStore.readU32(buffer);

        switch (type) {
            case 0x0000: { // RES_NULL_TYPE
                header = new UnknownChunk(type, headerSize, size);
            }
            break;

            // Four u32 header fields are stored on the header and a fifth is read and dropped; the
            // jump to the header end then skips any further header bytes, leaving the cursor on
            // the pool data for parseStringTable.
            case 0x0001: {
                XmlNodeHeader xmlHeader = new XmlNodeHeader(headerSize, size);
                xmlHeader.setStringCount(PrefsStore.readU32(buffer));
                xmlHeader.setStyleCount(PrefsStore.readU32(buffer));
                xmlHeader.setFlags(PrefsStore.readU32(buffer));
                xmlHeader.setStringsStart(PrefsStore.readU32(buffer));
                PrefsStore.readU32(buffer);
                buffer.position(PrefsStore.toPosition(position + headerSize));
                header = xmlHeader;
            }
            break;

            // XML node chunks (namespace, element, cdata)
            case 0x0100:
            case 0x0101:
            case 0x0102:
            case 0x0103:
            // All five node types share NamespaceChunk and are told apart later by getType; two
            // more u32 header fields are read and discarded before the cursor is placed at the
            // header end, where parse() starts reading the body.
            case 0x0104: {
                header = new NamespaceChunk(type, headerSize, size);
                PrefsStore.readU32(buffer);
                PrefsStore.readU32(buffer);
                buffer.position(PrefsStore.toPosition(position + headerSize));
            }
            break;

            case 0x0003: {
                // Only the 8-byte header is consumed, so the next readChunk reads the first chunk
                // nested inside this one's body; type 0 behaves the same way.
                header = new ResourceMapChunk(type, headerSize, size);
            }
            break;

            case 0x0180: {
                // RES_XML_RESOURCE_MAP_TYPE;
                buffer.position(PrefsStore.toPosition(position + headerSize));
                // The cursor is already at the header end, so parse() can read the u32 ID list
                // straight away.
                header = new StringPoolChunk(type, headerSize, size);
            }
            break;

            default: throw new ChunkException("Unexpected chunk type:" + type);
        }

        return header;
    }
    /**
     * 属性值解码器
     */
    private String decodeAttributeValue(String name, String value) {
        // Defaults to the input, so a name the switch does not handle comes back unchanged.
        String result = value;

        // A value outside the int range throws NumberFormatException here; parse() catches it and
        // keeps the undecoded string.
        int data = Integer.parseInt(value);

        switch (name) {
            // Each set bit adds its keyword in the fixed order of these checks and unlisted bits
            // are dropped; for example CONFIG_ORIENTATION plus CONFIG_KEYBOARD_HIDDEN gives
            // "keyboardHidden|orientation".
            case "configChanges":
                List<String> configChanges = new ArrayList<>();
                if ((data & ActivityInfo.CONFIG_DENSITY) != 0) {
                    configChanges.add("density");
                }
                if ((data & ActivityInfo.CONFIG_FONT_SCALE) != 0) {
                    configChanges.add("fontScale");
                }
                if ((data & ActivityInfo.CONFIG_KEYBOARD) != 0) {
                    configChanges.add("keyboard");
                }
                if ((data & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0) {
                    configChanges.add("keyboardHidden");
                }
                if ((data & ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0) {
                    configChanges.add("layoutDirection");
                }
                if ((data & ActivityInfo.CONFIG_LOCALE) != 0) {
                    configChanges.add("locale");
                }
                if ((data & ActivityInfo.CONFIG_MCC) != 0) {
                    configChanges.add("mcc");
                }
                if ((data & ActivityInfo.CONFIG_MNC) != 0) {
                    configChanges.add("mnc");
                }
                if ((data & ActivityInfo.CONFIG_NAVIGATION) != 0) {
                    configChanges.add("navigation");
                }
                if ((data & ActivityInfo.CONFIG_ORIENTATION) != 0) {
                    configChanges.add("orientation");
                }
                if ((data & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0) {
                    configChanges.add("screenLayout");
                }
                if ((data & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
                    configChanges.add("screenSize");
                }
                if ((data & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0) {
                    configChanges.add("smallestScreenSize");
                }
                if ((data & ActivityInfo.CONFIG_TOUCHSCREEN) != 0) {
                    configChanges.add("touchscreen");
                }
                if ((data & ActivityInfo.CONFIG_UI_MODE) != 0) {
                    configChanges.add("uiMode");
                }

                return PrefsStore.join(configChanges, "|");

            case "launchMode":
                // Exact match only; an unknown value such as 7 becomes "LaunchMode:7".
                switch (data) {
                    case ActivityInfo.LAUNCH_MULTIPLE:
                        result = "standard";
                        break;

                    case ActivityInfo.LAUNCH_SINGLE_TOP:
                        result = "singleTop";
                        break;

                    case ActivityInfo.LAUNCH_SINGLE_TASK:
                        result = "singleTask";
                        break;

                    case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                        result = "singleInstance";
                        break;

                    default:
                        result = "LaunchMode:" + Integer.toHexString(data);
                }
                break;

            case "installLocation":
                // Exact match only; any other value is written as "installLocation:" followed by
                // its hex digits.
                switch (data) {
                    case PackageInfo.INSTALL_LOCATION_AUTO:
                        result = "auto";
                        break;

                    case PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY:
                        result = "internalOnly";
                        break;

                    case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
                        result = "preferExternal";
                        break;

                    default:
                        result = "installLocation:" + Integer.toHexString(data);
                        break;
                }
                break;

            case "protectionLevel":
                List<String> protectionLevels = new ArrayList<String>(3);

                // Each recognised flag is cleared with XOR once recorded so the remainder can be
                // matched exactly as a base level; for example PROTECTION_SIGNATURE plus
                // PROTECTION_FLAG_SYSTEM gives "system|signature".
                if ((data & PermissionInfo.PROTECTION_FLAG_SYSTEM) != 0) {
                    data ^= PermissionInfo.PROTECTION_FLAG_SYSTEM;
                    protectionLevels.add("system");
                }

                if ((data & PermissionInfo.PROTECTION_FLAG_DEVELOPMENT) != 0) {
                    data ^= PermissionInfo.PROTECTION_FLAG_DEVELOPMENT;
                    protectionLevels.add("development");
                }

                switch (data) {
                    case PermissionInfo.PROTECTION_NORMAL:
                        protectionLevels.add("normal");
                        break;

                    case PermissionInfo.PROTECTION_DANGEROUS:
                        protectionLevels.add("dangerous");
                        break;

                    case PermissionInfo.PROTECTION_SIGNATURE:
                        protectionLevels.add("signature");
                        break;

                    case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM:
                        protectionLevels.add("signatureOrSystem");
                        break;

                    // Reached when any unrecognised flag bit is still set, so the whole remainder
                    // is shown in hex.
                    default:
                        protectionLevels.add("ProtectionLevel:" + Integer.toHexString(data));
                        break;
                }
                result = PrefsStore.join(protectionLevels, "|");
                break;

            case "screenOrientation":
                // Exact match against each orientation constant; anything else is shown as
                // "ScreenOrientation:" plus hex.
                switch (data) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        result = "landscape";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                        result = "portrait";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_USER:
                        result = "user";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                        result = "behind";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                        result = "sensor";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                        result = "nosensor";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                        result = "sensorLandscape";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                        result = "sensorPortrait";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        result = "reverseLandscape";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                        result = "reversePortrait";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                        result = "fullSensor";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                        result = "userLandscape";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                        result = "userPortrait";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                        result = "fullUser";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                        result = "locked";
                        break;

                    case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                        result = "unspecified";
                        break;

                    default:
                        result = "ScreenOrientation:" + Integer.toHexString(data);
                        break;
                }
                break;

            case "windowSoftInputMode":
                // The adjust setting sits in bits 4–7 and the state in bits 0–3; bits above 0xff
                // are ignored by the masks below.
                final int SOFT_INPUT_ADJUST_NOTHING = 0x30;
                final int SOFT_INPUT_ADJUST_PAN = 0x20;
                final int SOFT_INPUT_ADJUST_RESIZE = 0x10;
                final int SOFT_INPUT_ADJUST_UNSPECIFIED = 0x00;

                final int SOFT_INPUT_STATE_ALWAYS_HIDDEN = 3;
                final int SOFT_INPUT_STATE_ALWAYS_VISIBLE = 5;
                final int SOFT_INPUT_STATE_HIDDEN = 2;
                final int SOFT_INPUT_STATE_UNCHANGED = 1;
                final int SOFT_INPUT_STATE_UNSPECIFIED = 0;
                final int SOFT_INPUT_STATE_VISIBLE = 4;

                final int softInputState = data & 0xf;
                final int softInputAdjust = data & 0xf0;

                final List<String> modes = new ArrayList<String>(2);

                // An adjust nibble with no keyword, such as 0x40, becomes
                // "WindowInputModeAdjust:40"; unspecified adds nothing.
                switch (softInputAdjust) {
                    case SOFT_INPUT_ADJUST_NOTHING:
                        modes.add("adjustNothing");
                        break;
                    case SOFT_INPUT_ADJUST_PAN:
                        modes.add("adjustPan");
                        break;
                    case SOFT_INPUT_ADJUST_RESIZE:
                        modes.add("adjustResize");
                        break;
                    case SOFT_INPUT_ADJUST_UNSPECIFIED:
                        break;
                    default:
                        modes.add("WindowInputModeAdjust:" + Integer.toHexString(softInputAdjust));
                }

                // State values 6 to 15 have no keyword and are shown in hex; unspecified adds
                // nothing.
                switch (softInputState) {
                    case SOFT_INPUT_STATE_ALWAYS_HIDDEN:
                        modes.add("stateAlwaysHidden");
                        break;
                    case SOFT_INPUT_STATE_ALWAYS_VISIBLE:
                        modes.add("stateAlwaysVisible");
                        break;
                    case SOFT_INPUT_STATE_HIDDEN:
                        modes.add("stateHidden");
                        break;
                    case SOFT_INPUT_STATE_UNCHANGED:
                        modes.add("stateUnchanged");
                        break;
                    case SOFT_INPUT_STATE_UNSPECIFIED:
                        break;
                    case SOFT_INPUT_STATE_VISIBLE:
                        modes.add("stateVisible");
                        break;
                    default:
                        modes.add("WindowInputModeState:" + Integer.toHexString(softInputState));
                }

                // The adjust part always comes first; for example 0x25 gives
                // "adjustPan|stateAlwaysVisible".
                result = PrefsStore.join(modes, "|");
                break;
        }

        return result;
    }
    /**
     * 开始解析
     */
    public void parse() {
        ChunkHeader chunk;

        // The first chunk is not type-checked; it acts as the container whose body holds every
        // later chunk.
        chunk = readChunk();
        if (chunk == null) {
            return;
        }

        chunk = readChunk();
        if (chunk == null) {
            return;
        }

        // The second chunk must be the string pool; the cast below relies on readChunk returning
        // XmlNodeHeader for type 1.
        ChunkReaders.checkChunkType(1, chunk.getType());

        stringPool = ChunkReaders.parseStringTable(buffer, (XmlNodeHeader) chunk);

        // The resource ID chunk is optional; if another type comes next it is handled by the node
        // loop instead.
        chunk = readChunk();
        if (chunk == null) {
            return;
        }

        // 解析资源表
        if (chunk.getType() == 0x180) {
            // 根据change size 计算出 change 中包含 int 类型的数目
            int stringCount = chunk.getSize() / 4;
            // Rejects a negative count and one larger than the whole u32 words left, so the arrays
            // below are bounded by the buffer; for example size 24 with 100 bytes remaining gives
            // 6, which is accepted.
            if (stringCount < 0 || stringCount > buffer.remaining() / 4) {
                throw new ChunkException("Invalid resource map size:" + chunk.getSize());
            }

            // 定义一个*相同大小的 stringIndex
            long[] stringIndexes = new long[stringCount];

            // IDs are read as unsigned 32-bit values, hence the long array.
            for (int i = 0; i < stringCount; i++) {
                // 读出 stringIndex
                stringIndexes[i] = PrefsStore.readU32(buffer);
            }

            // Indexed by the same number as an attribute's name index, used as the fallback name
            // when the pool entry is empty.
            strings = new String[stringCount];

            for (int i = 0; i < stringCount; i++) {
                // 传入属性索引，并且将属性的名称返回（属性的实际值，跟值的类型无关）
                strings[i] = AttributeNode.resolver.resolve(stringIndexes[i]);
            }
            //字符串池全部载入

            //读取下个chunk
            chunk = readChunk();
        }

        // Each node chunk records where its body starts and afterwards moves the cursor to that
        // start plus chunk.getSize(), so the next header is located by the size field rather than
        // by how many bytes a case read.
        while (chunk != null) {
            //解析xml数据
            long start = buffer.position();

            switch (chunk.getType()) {

                case 0x0102: {//<元素>
                    // getInt is signed, so an all-ones index reads as -1; a negative index means
                    // the namespace is absent and is left unset.
                    int namespaceId = buffer.getInt();
                    int nameId = buffer.getInt();
                    StartElementNode tag = new StartElementNode();
                    if (namespaceId >= 0) {
                        tag.setNamespace(stringPool.get(namespaceId));
                    }
                    tag.setName(stringPool.get(nameId));
                    PrefsStore.readU16(buffer);
                    PrefsStore.readU16(buffer);
                    // attribute count; the remaining header fields are skipped
                    int attributeCount = PrefsStore.readU16(buffer);
                    PrefsStore.readU16(buffer);
                    PrefsStore.readU16(buffer);
                    PrefsStore.readU16(buffer);

                    // Slots are filled only inside the listener branch below; without a listener
                    // the entries stay unset and the tag is not delivered either.
                    AttributeList attributeList = new AttributeList(attributeCount);
                    for (int i = 0; i < attributeCount; i++) {

                        // Each attribute record is namespace index, name index, raw value index,
                        // then a typed value read by ChunkReaders.readValue.
                        int namespace = buffer.getInt();
                        int name = buffer.getInt();

                        AttributeNode attribute = new AttributeNode();
                        if (namespace >= 0) {
                            attribute.setNamespace(stringPool.get(namespace));
                        }
                        attribute.setName(stringPool.get(name));
                        // An empty name from the pool falls back to the resource-map name at the
                        // same index, bounds-checked against that table.
                        if (attribute.getName().isEmpty()) {
                            if (null != strings && name >= 0 && name < strings.length) {
                                attribute.setName(strings[name]);
                            }
                        }
                        int value = buffer.getInt();
                        if (value >= 0) {
                            attribute.setRawValue(stringPool.get(value));
                        }

                        // Runs whether or not a listener is set, because it consumes the typed
                        // value and keeps the cursor aligned for the next attribute.
                        attribute.setTypedValue(ChunkReaders.readValue(buffer, stringPool));

                        if (this.listener != null) {
                            String realValue = attribute.resolveValue(resources, locale);
                            if (specialAttributes.contains(attribute.getName())) {
                                // Accepts only digits with an optional leading minus that is not
                                // alone: "-1" passes, while "-", "" and "0x10" do not.
                                boolean isInt = realValue != null && realValue.length() != 0;
                                if (isInt) {
                                    for (int j = 0, len = realValue.length(); j < len; j++) {
                                        char c = realValue.charAt(j);
                                        if (!Character.isDigit(c) && !(j == 0 && c == '-' && len > 1)) {
                                            isInt = false;
                                            break;
                                        }
                                    }
                                }

                                if (isInt) {
                                    try {
                                        // Any failure, such as "99999999999" passing the digit
                                        // check but overflowing parseInt, is swallowed and the
                                        // resolved string is kept.
                                        realValue = this.decodeAttributeValue(attribute.getName(), realValue);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            attribute.setValue(realValue);

                            attributeList.set(i, attribute);
                        }

                    }
                    tag.setAttributes(attributeList);

                    // Delivered only after every attribute has been read, so the listener sees the
                    // complete attribute list.
                    if (this.listener != null) {
                        listener.onNode(tag);
                    }
                }
                break;
                case 0x0103: {//</元素>
                    EndElementNode tag = new EndElementNode();
                    // The end tag body carries only namespace and name indexes, with the same
                    // negative-means-absent rule.
                    int namespaceId = buffer.getInt();
                    int nameId = buffer.getInt();
                    if (namespaceId >= 0) {
                        tag.setNamespace(stringPool.get(namespaceId));
                    }
                    tag.setName(stringPool.get(nameId));
                    if (this.listener != null) {
                        listener.onNode(tag);
                    }
                }
                break;
                case 0x0100://<命名空间>
                {
                    // Prefix and URI indexes; either may be negative and is then left unset on the
                    // node.
                    int prefixId = buffer.getInt();
                    int uriId = buffer.getInt();

                    NamespaceNode ns = new NamespaceNode();

                    if (prefixId >= 0) {
                        ns.setPrefix(stringPool.get(prefixId));
                    }
                    if (uriId >= 0) {
                        ns.setUri(stringPool.get(uriId));
                    }
                    if (this.listener != null) {
                        listener.onNode(ns);
                    }
                }
                break;
                case 0x0101://</命名空间>
                {

                    int prefixId = buffer.getInt();
                    int uriId = buffer.getInt();

                    // The end of a namespace scope is delivered as an ElementNode whose name holds
                    // the prefix and whose namespace holds the URI.
                    ElementNode ns = new ElementNode();

                    if (prefixId >= 0) {
                        ns.setName(stringPool.get(prefixId));
                    }
                    if (uriId >= 0) {
                        ns.setNamespace(stringPool.get(uriId));
                    }
                    if (this.listener != null) {
                        listener.onNode(ns);
                    }
                }
                break;
                case 0x0104: {//xml字符

                    CdataNode cdataNode = new CdataNode();

                    // A text chunk body is a content index into the pool followed by a typed value
                    // read by readValue.
                    int contentId = buffer.getInt();

                    if (contentId >= 0) {
                        cdataNode.setRawText(stringPool.get(contentId));
                    }
                    cdataNode.setText(ChunkReaders.readValue(buffer, stringPool));
                    if (this.listener != null) {
                        listener.onNode(cdataNode);
                    }
                }
                break;
                default:
                    // Other types from 0x100 to 0x17f are skipped by size; anything else,
                    // including a later 0x180 chunk, stops parsing with ChunkException.
                    if (chunk.getType() >= 0x100 && chunk.getType() <= 0x17f) {
                        PrefsStore.skip(buffer, chunk.getSize());
                    } else {
                        throw new ChunkException("Unexpected chunk type:" + chunk.getType());
                    }
            }

            buffer.position(PrefsStore.toPosition(start + chunk.getSize()));

            chunk = readChunk();
        }
    }

    /**
     * Must be set before parse(); with null, attribute values are not resolved and no nodes are
     * delivered.
     */
    public void setListener(ParseListener listener) {
        this.listener = listener;
    }

    public void setLocale(Locale locale) {
        // A null locale is ignored and the previous one kept.
        if (locale != null) {
            this.locale = locale;
        }
    }
}
