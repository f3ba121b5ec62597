// Stand-in: the game's resource server behind HttpStandIn. It serves the files under
// stubs/server/resource by their path, whatever the host. A NAME.zip that is a folder there is
// zipped when asked for, its zip comment holding the version that app/version.dat lists for it (the
// local zips' versions, see ShadowNativeUnzip). LoginServerSettings.dat is served from the plain
// rows of LoginServerSettings.txt, each row in the AES encoding (the native client's key) that its
// reader, FileSizeTable.loadLoginServerSettings, decodes; so is a zipped folder's NAME.dat.txt, as
// NAME.dat (the labyrinth's tables in eternalmaze.zip, the warp list's in ark.zip).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class ResourceServer {
    static final Path ROOT = Paths.get(System.getProperty("standin.resources", "stubs/server/resource"));

    private ResourceServer() {}

    static HttpStandIn.Answer answer(HttpStandIn.Request request) {
        String path = request.route();
        if (path.contains("..")) return null;
        try {
            Path file = ROOT.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                boolean binary = path.endsWith(".zip") || path.endsWith(".dat");
                return new HttpStandIn.Answer(200, binary ? "application/octet-stream" : "text/plain", Files.readAllBytes(file));
            }
            if (path.endsWith(".zip")) {
                Path folder = ROOT.resolve(path.substring(1, path.length() - 4));
                if (Files.isDirectory(folder)) return HttpStandIn.Answer.bytes(zip(folder));
            }
            if (path.endsWith("/LoginServerSettings.dat")) {
                Path rows = file.resolveSibling("LoginServerSettings.txt");
                if (Files.isRegularFile(rows)) return HttpStandIn.Answer.bytes(encrypted(Files.readAllLines(rows, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    /** The version that the resource folder's app/version.dat lists for a zip, "" for none. */
    static String versionOf(Path folder) throws IOException {
        Path top = ROOT.resolve(ROOT.relativize(folder).getName(0));
        Path list = top.resolve("app/version.dat");
        String name = top.relativize(folder).toString().replace('\\', '/') + ".zip";
        if (!Files.isRegularFile(list)) return "";
        for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
            String[] pair = line.split("=", 2);
            if (pair.length == 2 && pair[0].trim().equals(name)) return pair[1].trim();
        }
        return "";
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setComment(versionOf(folder));
            for (Path file : files) {
                String name = folder.relativize(file).toString().replace('\\', '/');
                // NAME.dat.txt: plain rows, zipped as NAME.dat in the AES encoding its reader decodes
                boolean rows = name.endsWith(".dat.txt");
                zip.putNextEntry(new ZipEntry(rows ? name.substring(0, name.length() - 4) : name));
                zip.write(rows ? encrypted(Files.readAllLines(file, StandardCharsets.UTF_8)) : Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] encrypted(List<String> rows) {
        StringBuilder out = new StringBuilder();
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ResourceAnswers.aesKey().getBytes(StandardCharsets.UTF_8), "AES"));
            for (String row : rows) {
                if (row.isBlank() || row.startsWith("#")) continue;
                out.append(Base64.getEncoder().encodeToString(cipher.doFinal(row.getBytes(StandardCharsets.UTF_8)))).append('\n');
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }
}
