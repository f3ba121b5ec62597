// Stand-in: the native client's island items and object save. The island's item list
// (getItemListinIsland) is [island items] of stubs/world.txt, which the native library hands to the
// island's item storage as it arrives (IslandItemStorage.addItem, type 0, after its old list goes);
// the phone holds land pack 0 with a model for each of those items (pack_0/obj_SLOT.mtra, the slot
// of its [item db] row), beside what the pack held. The object save (islandSaveObj: a header of 10
// ints, then 8 an object) becomes the [island objects] that getislandObj answers.
package standin;

import app.island.IslandItem;
import app.island.IslandItemStorage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

final class FurnitureAnswers {
    private FurnitureAnswers() {}

    static void install() {
        NativeCalls.serve("NativeConnection.getItemListinIsland", a -> {
            Listing.request("NativeConnection.getItemListinIsland", a);
            IslandItemStorage storage = IslandItemStorage.getInstance();
            storage.getInventoryList().clear();
            storage.getStoredList().clear();
            for (String[] r : World.rows("island items")) {
                storage.addItem(new IslandItem(Integer.parseInt(r[0]), Integer.parseInt(r[1]), (byte) 0, Short.parseShort(r[2])), 0);
            }
            landPack();
            return null;
        });
        NativeCalls.serve("NativeConnection.islandSaveObj", a -> {
            Listing.request("NativeConnection.islandSaveObj", a);
            int[] data = (int[]) a[0];
            List<String[]> rows = World.rows("island objects");
            rows.clear();
            for (int i = 10; i + 8 <= data.length && data[i + 1] != 0; i += 8) {
                String[] row = new String[8];
                for (int f = 0; f < 8; f++) row[f] = Integer.toString(data[i + f]);
                rows.add(row);
            }
            return 0;
        });
    }

    private static void landPack() {
        java.io.File file = ShadowNativeUnzip.file("land/pack_0.zip");
        file.getParentFile().mkdirs();
        // Beside what the pack holds (the resource server's, once the island's sync brought it).
        try (FileSystem pack = FileSystems.newFileSystem(file.toPath(), Map.of("create", "true"))) {
            for (String[] item : World.rows("island items")) {
                for (String[] r : World.rows("item db")) {
                    Path model = pack.getPath("pack_0/obj_" + r[10] + ".mtra");
                    if (!r[0].equals(item[0]) || Files.exists(model)) continue;
                    Files.createDirectories(model.getParent());
                    Files.write(model, "stand-in model".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
