/*
 * Unpacks Android archives or rewrites name strings inside the class files of a jar, chosen by the
 * first argument. The unpack path extracts each .aar zip in a directory into its own folder. The
 * relocate path copies every jar entry and sends .class entries through relocate, which edits only
 * Utf8 constants.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Small build helper, run by the pom as a single-file program (java AndroidTool.java ...):
 *   unpack   AAR_DIR OUT_DIR          unzip every AAR_DIR/NAME.aar into OUT_DIR/NAME/
 *                                     (Maven's archivers have no 'aar' type)
 *   relocate IN.jar OUT.jar FROM TO    rewrite FROM -> TO in every class file's constant pool
 *                                     (kotlin-android-extensions is built for the shaded
 *                                     kotlin-compiler-embeddable; kotlin-maven-plugin runs the
 *                                     unshaded kotlin-compiler)
 */
public class AndroidTool {
    public static void main(String[] args) throws IOException {
        if (args[0].equals("unpack")) {
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(Paths.get(args[1]), "*.aar")) {
                for (Path aar : aars) {
                    // The folder is named after the archive without its extension, so OUT_DIR plus
                    // lib.aar gives OUT_DIR/lib.
                    Path out = Paths.get(args[2], aar.getFileName().toString().replaceFirst("\\.aar$", ""));
                    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
                        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                            // Normalizing before the startsWith check rejects entries such as ../x
                            // that would resolve outside the target folder.
                            Path file = out.resolve(entry.getName()).normalize();
                            if (!file.startsWith(out)) throw new IOException("bad entry " + entry.getName());
                            if (entry.isDirectory()) { Files.createDirectories(file); continue; }
                            // Parent folders are created because an archive may list a file
                            // without a separate entry for its directory.
                            Files.createDirectories(file.getParent());
                            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        } else if (args[0].equals("relocate")) {
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[1]));
                 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[2]))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    // readAllBytes stops at the end of the current entry, not the whole jar.
                    byte[] bytes = in.readAllBytes();
                    if (entry.getName().endsWith(".class")) bytes = relocate(bytes, args[3], args[4]);
                    // A fresh entry carrying only the name lets the stream compute size and CRC,
                    // since relocation can change the length.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(bytes);
                    out.closeEntry();
                }
            }
        } else {
            throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    /**
     * Parses only the constant pool. Changed Utf8 lengths shift later bytes but no indexes, so the
     * remainder is valid unchanged.
     */
    static byte[] relocate(byte[] classFile, String from, String to) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(classFile));
        ByteArrayOutputStream relocated = new ByteArrayOutputStream(classFile.length);
        DataOutputStream out = new DataOutputStream(relocated);
        out.writeInt(in.readInt());                 // magic
        out.writeInt(in.readInt());                 // minor + major version
        int constantPoolCount = in.readUnsignedShort();
        out.writeShort(constantPoolCount);
        // Constant pool indexes start at 1, so a count of N means N-1 slots.
        for (int i = 1; i < constantPoolCount; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the same two-byte length and modified UTF-8 as class
                // files. Every occurrence of from is replaced.
                case 1: out.writeUTF(in.readUTF().replace(from, to)); break;      // Utf8
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // MethodHandle holds a one-byte kind followed by a two-byte index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Long and double take two slots, so the index skips the next one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;          // takes 2 slots
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        in.transferTo(out);                         // rest of the class file is index-based
        return relocated.toByteArray();
    }
}
