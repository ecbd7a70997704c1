import java.io.*;
import java.util.zip.*;

/**
 * Makes kotlin-compose-compiler-plugin-embeddable usable by kotlin-maven-plugin.
 *
 * The "-embeddable" Compose plugin is built for kotlin-compiler-embeddable, which relocates IntelliJ's
 * classes to org.jetbrains.kotlin.com.intellij.*; kotlin-maven-plugin runs the plain kotlin-compiler,
 * where they are com.intellij.* (and a -embeddable plugin there fails with NoClassDefFoundError
 * org/jetbrains/kotlin/com/intellij/util/keyFMap/KeyFMap). This copies the jar, rewriting that prefix in
 * every class file's constant pool, which is all the relocation changed.
 *
 * Run: java build/UnshadeComposePlugin.java IN.jar OUT.jar
 */
public class UnshadeComposePlugin {
    static final String FROM_SLASH = "org/jetbrains/kotlin/com/intellij/", TO_SLASH = "com/intellij/";
    static final String FROM_DOT = "org.jetbrains.kotlin.com.intellij.", TO_DOT = "com.intellij.";

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewriteClass(data);
                ZipEntry o = new ZipEntry(e.getName());
                o.setTime(e.getTime());
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static byte[] rewriteClass(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(bytes.length);
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());          // magic
        out.writeInt(in.readInt());          // minor, major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:  out.writeUTF(in.readUTF().replace(FROM_SLASH, TO_SLASH).replace(FROM_DOT, TO_DOT)); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                case 5: case 6: copy(in, out, 8); i++; break;
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break;
                case 15: copy(in, out, 3); break;
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        in.transferTo(out);                  // the rest of the class file is index-based: unchanged
        out.flush();
        return buf.toByteArray();
    }

    static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        out.write(b);
    }
}
