/*
 * Runs the binary manifest parser over a compiled sample manifest and checks the stream of nodes
 * it reports. A listener flattens each node into one string: its class and name, then every
 * attribute of a start element as name=value, or the namespace of any other node that has one. The
 * assertions pin the order of the nodes, the order of the attributes within each element, and how
 * references and enum values come out.
 */
package com.fenterex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinaryManifestParserTest {

    /**
     * Compared with each attribute's namespace to decide whether its name is printed with the
     * android: prefix.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /*
     * sample_manifest.axml is this manifest, compiled once with
     * aapt package -f -M AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F out.ap_
     * (aapt adds compileSdkVersion* and platformBuildVersion*):
     * <manifest xmlns:android="http://schemas.android.com/apk/res/android"
     *     package="com.example.sample" android:versionCode="7" android:versionName="1.2">
     *     <application android:label="Sample" android:theme="@android:style/Theme.Black">
     *         <activity android:name=".Main" android:screenOrientation="portrait"
     *             android:launchMode="singleTask" android:configChanges="orientation|keyboardHidden"
     *             android:exported="true" />
     *     </application>
     * </manifest>
     */
    @Test
    public void streamsTheElementsWithTheirResolvedAttributes() throws Exception {
        final List<String> nodes = new ArrayList<>();
        // The parser takes the whole file as a ByteBuffer plus a resolver for resource references;
        // this resolver knows one id, answering the theme name for it and null for any other.
        BinaryManifestParser parser = new BinaryManifestParser(ByteBuffer.wrap(read("sample_manifest.axml")),
                new PathResolver() {
                    @Override
                    public String resolve(long resId) {
                        return resId == 0x01030008L ? "@android:style/Theme.Black" : null;
                    }
                });
        // Set before parse() so the listener hears every node the parse reports.
        parser.setListener(new ParseListener() {
            @Override
            public void onNode(ElementNode node) {
                StringBuilder sb = new StringBuilder(node.getClass().getSimpleName()).append(' ').append(node.getName());
                if (node instanceof StartElementNode) {
                    AttributeList attributes = ((StartElementNode) node).getAttributes();
                    for (int i = 0; i < attributes.size(); i++) {
                        AttributeNode a = attributes.get(i);
                        // Attributes with no namespace, such as package and the platformBuild
                        // ones, print without a prefix.
                        sb.append(ANDROID.equals(a.getNamespace()) ? " android:" : " ")
                                .append(a.getName()).append('=').append(a.getValue());
                    }
                } else if (node.getNamespace() != null) {
                    sb.append(' ').append(node.getNamespace());
                }
                nodes.add(sb.toString());
            }
        });
        parser.parse();

        assertEquals(8, nodes.size());
        assertEquals("NamespaceNode android " + ANDROID, nodes.get(0));
        // Attributes come in the order the compiled file stores them, not the order of the source
        // manifest, and include the compileSdk values aapt added.
        assertEquals("StartElementNode manifest android:versionCode=7 android:versionName=1.2"
                + " android:compileSdkVersion=29 android:compileSdkVersionCodename=10.0.0 package=com.example.sample"
                + " platformBuildVersionCode=29 platformBuildVersionName=10.0.0", nodes.get(1));
        // The theme is stored as a reference, so its text here is whatever the test's resolver
        // answers for that id.
        assertEquals("StartElementNode application android:theme=@android:style/Theme.Black android:label=Sample",
                nodes.get(2));
        // enum attributes are decoded to their names; flag attributes (hex) are kept as they are
        assertEquals("StartElementNode activity android:name=.Main android:exported=true android:launchMode=singleTask"
                + " android:screenOrientation=portrait android:configChanges=0xa0", nodes.get(3));
        assertEquals("EndElementNode activity", nodes.get(4));
        assertEquals("EndElementNode manifest", nodes.get(6));
        // The namespace end is expected as a plain ElementNode named by its prefix, printed with
        // its URI by the listener's else branch.
        assertEquals("ElementNode android " + ANDROID, nodes.get(7));
    }

    /**
     * Loads a resource beside this class in 4096-byte chunks; try-with-resources closes the stream
     * even when a read fails.
     */
    private byte[] read(String name) throws Exception {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
