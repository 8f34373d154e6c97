import java.io.*;
import java.nio.file.*;
import java.util.stream.*;

/**
 * Build helper (run by android-prepare.sh as `java RelocateClasses.java <dir> <from> <to>`): renames a package in
 * every .class file under dir by rewriting the class files' constant-pool strings, like Jetifier does for AARs.
 * Used for AppAuth 0.7.1, whose classes name the old support library's android/support/customtabs (not served)
 * where androidx/browser/customtabs (same classes and members) is on the classpath.
 */
public class RelocateClasses {
    public static void main(String[] args) throws IOException {
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                byte[] in = Files.readAllBytes(p);
                byte[] out = relocate(in, args[1], args[2]);
                if (out != null) Files.write(p, out);
            }
        }
    }

    static byte[] relocate(byte[] bytes, String from, String to) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buf);
        // Magic number, then minor and major version: two 4-byte words copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of entries, because index 0 is unused; hence the
        // loop from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    String s = in.readUTF();
                    // Every occurrence inside every UTF8 constant is replaced, so names inside
                    // descriptors and signatures change too.
                    String r = s.replace(from, to);
                    changed |= !r.equals(s);
                    out.writeUTF(r);
                    break;
                }
                // Long and Double constants take two slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // Null tells main to leave the file untouched.
        if (!changed) return null;
        // Everything after the pool refers to entries by index, and no index moved, so it is
        // copied byte for byte.
        in.transferTo(out);
        out.flush();
        return buf.toByteArray();
    }
}
