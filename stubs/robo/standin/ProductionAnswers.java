// Stand-in: the native client's answers for production (ProductionScreen) from the world's
// [recipes]: the recipe page (a skill's recipes, a recipe's skill level and materials), the recipe
// that the placed materials make (getProductRecipe), a recipe's goods, level, plural and upgrade
// flags, and the production request, which the game's server answers at once: it takes the
// recipe's materials from the bag ([items]), puts the goods in, raises the item change after which
// the field reads the bag again, and answers the result that loadProductResult reads.
package standin;

import java.util.ArrayList;
import java.util.List;

final class ProductionAnswers {
    private static final long ITEMS = 4;
    /** The production's state (getProductState): 0 idle, 2 the result is ready, 3 it is shown. */
    private static int state;
    private static byte[] result = new byte[0];

    private ProductionAnswers() {}

    static void install() {
        state = 0;
        // The recipe (id, 1 to 6 the skill, then the six skills' levels, the material count and
        // item id, count pairs) whose materials are those placed, -1 for none.
        NativeCalls.serve("NativeConnection.getProductRecipe", args -> {
            int[] asked = (int[]) args[0];
            for (String[] recipe : World.rows("recipes")) {
                if (!recipe[1].equals(String.valueOf(asked[0]))) continue;
                List<String> pairs = new ArrayList<>();
                for (int k = 8; k + 1 < asked.length; k += 2) pairs.add(asked[k] + ":" + asked[k + 1]);
                if (pairs.equals(List.of(recipe[6].split("\\s+")))) return Integer.parseInt(recipe[0]);
            }
            return -1;
        });
        // The recipe page: a skill's recipes up to a level (getProductRecipeData: the skill 1 to 6,
        // the level, the job type): int count, then each one's id and name (its goods' [item db]
        // name); a recipe's skill and level, its materials: int count, then pairs of ints.
        NativeCalls.serve("NativeConnection.getProductRecipeData", args -> {
            List<String[]> shown = new ArrayList<>();
            for (String[] recipe : World.rows("recipes")) {
                if (recipe[1].equals(String.valueOf(args[0])) && Integer.parseInt(recipe[2]) <= (Integer) args[1]) shown.add(recipe);
            }
            Packet p = new Packet().i(shown.size());
            for (String[] recipe : shown) {
                p.i(Long.parseLong(recipe[0])).str(World.rows("item db").stream().filter(r -> r[0].equals(recipe[3])).map(r -> r[1]).findFirst().orElse(""));
            }
            return p.bytes();
        });
        NativeCalls.serve("NativeConnection.getProductDrawSkillData", args ->
            recipe(args[0]) == null ? new Packet().i(0).bytes() : new Packet().i(1).row("ii", recipe(args[0]), 1).bytes());
        NativeCalls.serve("NativeConnection.getProductDrawMaterialData", args -> {
            String[] materials = recipe(args[0]) == null ? new String[0] : recipe(args[0])[6].split("\\s+");
            Packet p = new Packet().i(materials.length);
            for (String material : materials) p.row("ii", material.split(":"), 0);
            return p.bytes();
        });
        NativeCalls.serve("NativeConnection.getProductGoodsID", args -> field(args[0], 3));
        NativeCalls.serve("NativeConnection.getRecipeLevel", args -> field(args[0], 2));
        NativeCalls.serve("NativeConnection.getProductPlural", args -> field(args[0], 4) == 1);
        NativeCalls.serve("NativeConnection.getProductType", args -> field(args[0], 5) == 1);
        NativeCalls.serve("NativeConnection.getProductState", args -> state);
        NativeCalls.serve("NativeConnection.setProductState", args -> state = (Integer) args[0]);
        NativeCalls.serve("NativeConnection.ProductInitialize", args -> state = 0);
        NativeCalls.serve("NativeConnection.getProductResultData", args -> result);
        // The request: recipe id, how many, the material count, then each material's unique id in
        // the order of their item ids.
        NativeCalls.serve("NativeConnection.requestProductData", args -> {
            Listing.request("NativeConnection.requestProductData", args);
            int[] asked = (int[]) args[0];
            result = make(asked);
            state = 2;
            return null;
        });
    }

    private static String[] recipe(Object id) {
        for (String[] recipe : World.rows("recipes")) if (recipe[0].equals(String.valueOf(id))) return recipe;
        return null;
    }

    private static int field(Object id, int field) {
        String[] recipe = recipe(id);
        return recipe == null ? 0 : Integer.parseInt(recipe[field]);
    }

    /** Takes the materials and adds the goods; the result: 15 (made), tries, made, the goods. */
    private static byte[] make(int[] asked) {
        String[] recipe = recipe(asked[0]);
        if (recipe == null) return new Packet().i(1).i(0).i(0).i(0).i(0).i(0).bytes();
        int times = asked[1];
        String[] materials = recipe[6].split("\\s+");
        List<String[]> bag = World.rows("items");
        for (int k = 0; k < materials.length && 3 + k < asked.length; k++) {
            int count = Integer.parseInt(materials[k].split(":")[1]) * times;
            for (String[] item : new ArrayList<>(bag)) {
                if (!item[1].equals(String.valueOf(asked[3 + k]))) continue;
                int left = Integer.parseInt(item[3]) - count;
                if (left > 0) item[3] = String.valueOf(left);
                else bag.remove(item);
            }
        }
        int uid = 0;
        for (String[] item : bag) uid = Math.max(uid, Integer.parseInt(item[1]));
        bag.add(new String[] {recipe[3], String.valueOf(uid + 1), "0", String.valueOf(times), "0", "0", "0"});
        Connection.flag(ITEMS);
        return new Packet().i(15).i(times).i(times).i(1).i(Long.parseLong(recipe[3])).i(times).i(0).i(0).bytes();
    }
}
