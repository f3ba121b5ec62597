/*
 * Finds a walking route across a multi-layer tile map with an A*-style search and turns it into
 * waypoints. requestRoute calls findPath, which picks a goal layer and then builds the grid in
 * initGrid: map-image layers first, then script terrain layers, then block zones from the packaged
 * file. popBestNode then expands the cheapest open cell until a neighbour marked as the goal
 * appears. buildPath follows parent links back to the start, and optimizePath nudges, straightens
 * and reverses the points. The layers, openNodes and flag fields belong to the one shared
 * instance, and initGrid rebuilds them for each search.
 */
package app.field;

import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.renbetra.ScriptManager;
import app.ui.ChatLogView;
import geometry.TouchPoint;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.Collections;

// 路径搜索类（自动寻路用）
public class RouteFinder {

    /**
     * Eight neighbour steps, read together with dirY. Even indices are straight moves (0:+y, 2:+x,
     * 4:-y, 6:-x) and odd indices are the diagonals between them. Diagonal j therefore sits
     * between straight moves j-1 and (j+1)%8, which findPath's corner check relies on.
     */
    public static final int[] dirX = {0, 1, 1, 1, 0, -1, -1, -1};
    public static final int[] dirY = {1, 1, 0, -1, -1, -1, 0, 1};

    private static RouteFinder instance = null;
    private boolean searching = false;  // 是否正在进行路径搜索检测
    private boolean failed = false;     // 是否搜索失败
    /**
     * Failure reason set by findPath: 1 when no layer can hold the goal or the goal cell is a
     * wall, 2 when start and goal share a cell, 3 when the open list runs out; requestRoute resets
     * it to 0.
     */
    private int resultCode = 0;
    /**
     * Block-zone data stored flat, in groups of six ints per record: area id, layer, start x,
     * start y, width, height.
     */
    private ArrayList blockZones = new ArrayList();
    /**
     * Indexed by layer number, with map-image layers first and then any layers added by
     * applyTerrainData; a cell is read as layers.get(z).rows.get(y).get(x).
     */
    private ArrayList layers = new ArrayList();     // 地图数据缓存
    /**
     * Search frontier of Vector3 entries (x, y, layer); popBestNode scans it linearly.
     */
    private ArrayList openNodes = new ArrayList();
    /**
     * Layout read by applyTerrainData: four rectangle bounds, a record count n, then n records of
     * five ints, repeated per group.
     */
    private ArrayList extraData = new ArrayList();  // 额外的地图搜索数据

    // 地图数据结构（地图每一格的数据）
    public class TileNode {
        public int state = 0;       // 0: 待访问，1: 已发现，2: 已处理或封锁区域，不进行路径搜索，4：起点，5：目标点
        /**
         * Every step, straight or diagonal, adds exactly 1 here (see openNeighbor).
         */
        public int pathCost = 0;    // 起点到当前点的路径代价
        /**
         * Set once when the grid is built, as the Chebyshev distance to the goal cell; the layer
         * plays no part in it.
         */
        public int heuristic = 0;   // 当前点到目标点的预测代价
        public int totalCost = 0;   // 总耗费
        /**
         * Cell this one was opened from. An x below 0, the default, marks the start cell and stops
         * the walk in buildPath.
         */
        public Vector3 parent = new Vector3( -1, -1, -1);
        /**
         * True on link cells and on terrain connection rectangles. findPath lets the search step
         * onto other layers from such cells, and block zones leave them open.
         */
        public boolean visited = false;
        /**
         * Layer that a link cell leads to; -1 on a visited cell makes every layer a candidate.
         */
        public int objectId = -1;
        /**
         * A height of 25.4 or more counts as a wall, so this default of 25.6 keeps terrain-layer
         * cells blocked unless a record gives them a height.
         */
        public float height = 25.6f;

        private TileNode() {}
    }

    // 地图数据结构
    public class TileLayer {
        /**
         * Rows indexed by y, each an ArrayList of TileNode indexed by x; initGrid makes every
         * layer a square whose side is the largest map-image side.
         */
        public ArrayList rows = new ArrayList();

        private TileLayer() {}
    }

    // 构造函数
    private RouteFinder() {
        // 封锁区域数据
        byte data[] = NativeUnzip.getZipedFile("automove.zip", "automove.dat");
        // An empty entry leaves blockZones empty, so no block zones will apply to any search.
        if( data.length == 0 ) {
            android.util.Log.e("DEBUG", "data.length == 0");
            return;
        }
        String strData = new String(data);
        // Each line ends in a carriage return plus the platform separator, so with a newline
        // separator this splits CRLF text.
        String[] strArray = strData.split("\r" + System.getProperty("line.separator"));
        // Index 0 is skipped as a header line.
        int index = 1;
        while (index < strArray.length) {
            // 每行: {areaid},{layer},{startx},{starty},{width},{height}
            if (strArray[index].length() >= 11) {
                // Lines shorter than 11 characters are skipped. Every field of a kept line must
                // parse as an integer, or Integer.valueOf throws out of the constructor and out of
                // getInstance.
                String s1[] = strArray[index].split(",");
                int asi = 0;
                while (asi < s1.length) {
                    blockZones.add(Integer.valueOf(s1[asi]));
                    ++asi;
                }
            }
            ++index;
        }
    }

    // 判断当前点是否可以通过（即不是障碍）
    private boolean isWalkable(int x, int y, int layer) {
        // Rows or columns outside the layer count as blocked, as does a wall height of 25.4 or
        // more; the layer index itself must already be valid.
        if (y < 0)
            return false;
        if (y >= ((TileLayer)layers.get(layer)).rows.size())
            return false;
        if (x < 0)
            return false;
        if (x >= ((ArrayList)((TileLayer)layers.get(layer)).rows.get(y)).size())
            return false;
        if (((TileNode)((ArrayList)((TileLayer)layers.get(layer)).rows.get(y)).get(x)).height >= 25.4f)
            return false;
        return true;        
    }

    // 把紧贴障碍的路径节点向远离障碍的方向平移半格
    private void nudgeFromWalls(ArrayList list) {
        // Points are still in goal-to-start order here. Each wall among the eight neighbours
        // shifts the point half a cell the opposite way; for example, a wall at +x moves (10,10)
        // to (9.5,10). Walls on opposite sides cancel each other out.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < this.dirX.length; j++) {
                // Neighbours are taken around the truncated current position, so after an earlier
                // shift the later directions are tested around the shifted cell.
                int x = (int) ((Vector3)list.get(i)).x + this.dirX[j];
                int y = (int) ((Vector3)list.get(i)).y + this.dirY[j];
                if (((TileNode) ((ArrayList) ((TileLayer) this.layers.get(
                    (int) ((Vector3)list.get(i)).z)).rows.get(y)).get(x)).height >= 25.4f) {
                    TouchPoint touchPoint = new TouchPoint(0F, 0F);
                    touchPoint.x = touchPoint.x +
                                   0.5F * (float) this.dirX[j] * -1F;
                    touchPoint.y = touchPoint.y +
                                   0.5F * (float) this.dirY[j] * -1F;
                    ((Vector3) list.get(i)).x = ((Vector3) list.get(i)).x
                                                + touchPoint.x;
                    ((Vector3) list.get(i)).y = ((Vector3) list.get(i)).y
                                                + touchPoint.y;
                    // If the shifted point's own cell is a wall, the shift is undone.
                    if (((TileNode) ((ArrayList) ((TileLayer) this.layers
                        .get((int) ((Vector3) list.get(i)).z)).rows
                        .get((int) ((Vector3) list.get(i)).y)).get((int) ((Vector3) list
                        .get(i)).x)).height >= 25.4f) {
                        ((Vector3) list.get(i)).x = ((Vector3) list.get(i)).x
                                                    - touchPoint.x;
                        ((Vector3) list.get(i)).y = ((Vector3) list.get(i)).y
                                                    - touchPoint.y;
                    }
                }
            }
        }
    }

    // 如能看到目标，则不按照中间的路走
    // (如果目标点与中间路线直接可直线相通,则将角线设为直线)
    private void shortenPath(ArrayList list) {
        // For each node i, looks for a later node i1 on the same layer in the same column or row.
        // If the three-cell-wide band between them holds no wall, the nodes in between are moved
        // onto that line.
        for (int i = 0; i < list.size() - 2; i++) {
            // Breaking label0 stops the search for i1 and moves on to the next i as soon as a node
            // in between lies on another layer.
            label0:
            for (int i1 = i + 2; i1 < list.size(); i1++) {
                if (((Vector3) list.get(i)).z != ((Vector3) list.get(i1)).z)
                    continue;
                for (int k = i + 1; k < i1; k++)
                    if (((Vector3) list.get(k)).z != ((Vector3) list.get(i)).z)
                        break label0;

                TouchPoint touchPoint = new TouchPoint(0F, 0F);
                touchPoint.x = ((Vector3) list.get(i)).x
                               - ((Vector3) list.get(i1)).x;
                touchPoint.y = ((Vector3) list.get(i)).y
                               - ((Vector3) list.get(i1)).y;
                // Same x: checks columns x-1 to x+1 over the rows strictly between the two ends.
                // For example, ends (5,2) and (5,6) test rows 3 to 5, and if that band is free the
                // nodes in between get x = 5.
                if (touchPoint.x == 0.0F) {
                    // 建物の壁判定
                    float f = Math.min((int) ((Vector3) list.get(i)).y,
                            (int) ((Vector3) list.get(i1)).y);
                    float f2 = Math.max((int) ((Vector3) list.get(i)).y,
                            (int) ((Vector3) list.get(i1)).y);
                    boolean flag = true;
                    for(int asi = (int) ((Vector3) list.get(i)).x - 1,
                        l = (int) ((Vector3) list.get(i)).x + 2; asi < l; asi++)
                        for (int j = (int) f + 1; j < (int) f2; j++)
                            if (((TileNode) ((ArrayList) ((TileLayer) layers
                                .get((int) ((Vector3) list.get(i)).z)).rows
                                .get(j)).get(asi)).height >= 25.4F)
                                flag = false;

                    if (!flag)
                        continue;
                    for (int l1 = i + 1; l1 < i1; l1++)
                        ((Vector3) list.get(l1)).x = ((Vector3) list
                                .get(i)).x;

                    // Jumping i to i1 means the remaining i1 values in this inner loop are
                    // measured from the node just reached.
                    i = i1;
                }
                // Same y: the mirror case, testing rows y-1 to y+1 across the columns strictly
                // between the ends and moving the nodes in between to node i's y.
                if (touchPoint.y == 0.0F) {
                    // 建物の壁判定
                    float f1 = Math.min((int) ((Vector3) list.get(i)).x,
                            (int) ((Vector3) list.get(i1)).x);
                    float f3 = Math.max((int) ((Vector3) list.get(i)).x,
                            (int) ((Vector3) list.get(i1)).x);
                    boolean flag1 = true;
                    for (int i2 = (int) ((Vector3) list.get(i)).y - 1, j2 = (int) ((Vector3) list
                            .get(i)).y + 2; i2 < j2; i2++)
                        for (int i3 = (int) f1 + 1; i3 < (int) f3; i3++)
                            if (((TileNode) ((ArrayList) ((TileLayer) layers
                                    .get((int) ((Vector3) list.get(i)).z)).rows
                                    .get(i2)).get(i3)).height >= 25.4F)
                                flag1 = false;

                    if (!flag1)
                        continue;
                    for (int j1 = i + 1; j1 < i1; j1++)
                        ((Vector3) list.get(j1)).y = ((Vector3) list
                                .get(i)).y;

                    i = i1;
                }
            }
        }

    }

    /**
     * Opens the cell at node plus (i, j) on layer k. It marks the cell discovered, gives it the
     * parent's pathCost plus 1, adds the fixed heuristic to get totalCost, records node as the
     * parent and queues the cell. findPath only calls it for cells in state 0.
     */
    private void openNeighbor(Vector3 node, int i, int j, int k) {
        ((TileNode) ((ArrayList) ((TileLayer) this.layers.get(k)).rows
                .get((int) node.y + j)).get((int) node.x + i)).state = 1;
        ((TileNode) ((ArrayList) ((TileLayer) this.layers.get(k)).rows
                .get((int) node.y + j)).get((int) node.x + i)).pathCost = 1 + ((TileNode) ((ArrayList) ((TileLayer) this.layers
                .get((int) node.z)).rows.get((int) node.y)).get((int) node.x)).pathCost;
        ((TileNode) ((ArrayList) ((TileLayer) this.layers.get(k)).rows
                .get((int) node.y + j)).get((int) node.x + i)).totalCost = ((TileNode) ((ArrayList) ((TileLayer) this.layers
                .get(k)).rows.get((int) node.y + j)).get((int) node.x + i)).pathCost
                + ((TileNode) ((ArrayList) ((TileLayer) this.layers.get(k)).rows
                        .get((int) node.y + j)).get((int) node.x + i)).heuristic;
        ((TileNode) ((ArrayList) ((TileLayer) this.layers.get(k)).rows
                .get((int) node.y + j)).get((int) node.x + i)).parent = node;
        this.openNodes.add(new Vector3(node.x + (float) i,
                node.y + (float) j, k));
    }

    // 收集路径中方向改变处的节点（结果未写回路径）
    private void removeCollinear(ArrayList list) {
        // Keeps the first point, every point where the step direction changes, and the last point;
        // for example, (0,0),(1,0),(2,0),(2,1) keeps (0,0),(2,0),(2,1). It needs at least two
        // points to read the first step.
        ArrayList list3 = new ArrayList();
        list3.add((Vector3) list.get(0));

        TouchPoint touchPoint = new TouchPoint(0F, 0F);
        touchPoint.x = (((Vector3) list.get(1)).x - ((Vector3) list.get(0)).x);
        touchPoint.y = (((Vector3) list.get(1)).y - ((Vector3) list.get(0)).y);

        int i = 1;
        do {

            if (i >= list.size() - 1)
                break;

            TouchPoint p = new TouchPoint();
            p.x = ((Vector3) list.get(i + 1)).x - ((Vector3) list.get(i)).x;
            p.y = ((Vector3) list.get(i + 1)).y - ((Vector3) list.get(i)).y;

            if ((touchPoint.x != p.x) || (touchPoint.y != p.y)) {
                list3.add((Vector3) list.get(i));
                touchPoint = p;
            }
            ++i;
        } while (true);

        list3.add((Vector3) list.get(list.size() - 1));
    }

    // 优化路径
    // 清除不必要的节点、将路径内两点间的节点短縮
    private void optimizePath(ArrayList list) {
        // Nudging runs on every path. Paths of one or two points skip the later steps, because
        // removeCollinear reads a second point and shortenPath needs three points to do anything.
        nudgeFromWalls(list);
        if (list.size() <= 2) {
            // buildPath collects points from the goal end back to the start, so reversing them
            // gives start-first order.
            Collections.reverse(list);
            return;
        }
        // 直接移動に変更
        shortenPath(list);
        removeCollinear(list);
        // 翻轉
        Collections.reverse(list);
    }

    /**
     * Removes and returns the open entry with the lowest totalCost. The caller must make sure
     * openNodes is not empty, since otherwise remove gets the untouched index 0x7fffffff.
     */
    private Vector3 popBestNode() {
        Vector3 vector3 = new Vector3();
        int i = 0x7fffffff;
        int j = 0x7fffffff;
        for (int k = 0; k < openNodes.size(); k++) {
            int l = (int) ((Vector3) openNodes.get(k)).x;
            int i1 = (int) ((Vector3) openNodes.get(k)).y;
            int j1 = (int) ((Vector3) openNodes.get(k)).z;
            // A candidate wins when its totalCost is below the best so far, or equal to it with a
            // smaller pathCost; for example, two totals of 7 with pathCosts 3 and 2 pick the
            // second.
            if (((TileNode) ((ArrayList) ((TileLayer) layers.get(j1)).rows
                    .get(i1)).get(l)).totalCost <= j
                    && (((TileNode) ((ArrayList) ((TileLayer) layers.get(j1)).rows
                            .get(i1)).get(l)).totalCost != j || ((TileNode) ((ArrayList) ((TileLayer) layers
                            .get(j1)).rows.get(i1))
                            .get(l)).pathCost < ((TileNode) ((ArrayList) ((TileLayer) layers
                            .get((int) vector3.z)).rows.get((int) vector3.y))
                            .get((int) vector3.x)).pathCost)) {
                vector3.x = l;
                vector3.y = i1;
                vector3.z = j1;
                // The running best is set to state 2 here, so every entry that led the scan at
                // some point is marked, not only the one finally removed.
                j = ((TileNode) ((ArrayList) ((TileLayer) layers
                        .get((int) vector3.z)).rows.get((int) vector3.y)).get((int) vector3.x)).totalCost;
                ((TileNode) ((ArrayList) ((TileLayer) layers.get((int) vector3.z)).rows
                        .get((int) vector3.y)).get((int) vector3.x)).state = 2;
                i = k;
            }
        }

        openNodes.remove(i);
        return vector3;
    }

    /**
     * Adds one terrain layer per extraData group that has records, then opens each group's
     * rectangle on every layer. i and j are the goal cell, used for the new layers' heuristic.
     */
    private void applyTerrainData(int i, int j) {
        ArrayList list = new ArrayList();
        int k = 0;
        while (k < extraData.size()) {
            // The group's four rectangle bounds (min x, min y, max x, max y) are kept even when
            // the group has no records.
            list.add((Integer) extraData.get(k));
            list.add((Integer) extraData.get(k + 1));
            list.add((Integer) extraData.get(k + 2));
            list.add((Integer) extraData.get(k + 3));
            // Record count; after this, k points at the group's first record.
            int l = ((Integer) extraData.get(k + 4)).intValue();
            k += 5;
            if (l <= 0)
                continue;
            int minX[] = new int[l];
            int minY[] = new int[l];
            int maxX[] = new int[l];
            int maxY[] = new int[l];
            float heights[] = new float[l];
            for (int i1 = 0; i1 < l; i1++) {
                minX[i1] = ((Integer) extraData.get(i1 * 5 + k)).intValue();
                minY[i1] = ((Integer) extraData.get(i1 * 5 + k + 1)).intValue();
                maxX[i1] = ((Integer) extraData.get(i1 * 5 + k + 2)).intValue();
                maxY[i1] = ((Integer) extraData.get(i1 * 5 + k + 3)).intValue();
                // Heights are stored in tenths; for example, 123 becomes 12.3.
                heights[i1] = ((float) ((Integer) extraData.get(i1 * 5 + k + 4))
                        .intValue()) / 10F;
            }
            k += l * 5;
            TileLayer layer = new TileLayer();
            // The new layer uses layer 0's row count for both sides and starts fully blocked
            // (state 2, height 25.6).
            for (int j1 = 0; j1 < ((TileLayer) layers.get(0)).rows.size(); j1++) {
                ArrayList list2 = new ArrayList();
                for (int k1 = 0; k1 < ((TileLayer) layers.get(0)).rows.size(); k1++) {
                    TileNode node = new TileNode();
                    node.state = 2;
                    node.heuristic = Math.max(Math.abs(k1 - i),
                            Math.abs(j1 - j));
                    list2.add(node);
                }
                layer.rows.add(list2);
            }
            for (int l1 = 0; l1 < l; l1++) {
                for (int i2 = minY[l1]; i2 <= maxY[l1]; i2++) {
                    for (int j2 = minX[l1]; j2 <= maxX[l1]; j2++) {
                        ((TileNode) ((ArrayList) layer.rows.get(i2)).get(j2)).height = heights[l1];
                        // Only record cells with a height above 0 and below the 25.4 wall limit
                        // are opened; all other cells keep state 2.
                        if (heights[l1] > 0.0F && heights[l1] < 25.4F)
                            ((TileNode) ((ArrayList) layer.rows.get(i2)).get(j2)).state = 0;
                    }
                }
            }
            layers.add(layer);
        }
        // Each kept rectangle, with inclusive bounds, becomes a connection area on every layer.
        // Blocked cells there reopen and are marked visited, so findPath may switch layers on
        // them. Heights come from layer 0, so walls on layer 0 stay walls.
        for (int i1 = 0; i1 < list.size();) {
            int j1 = ((Integer) list.get(i1)).intValue();
            int k1 = ((Integer) list.get(i1 + 1)).intValue();
            int l1 = ((Integer) list.get(i1 + 2)).intValue();
            int i2 = ((Integer) list.get(i1 + 3)).intValue();
            for (int j2 = 0; j2 < layers.size(); j2++)
                for (int k2 = k1; k2 <= i2; k2++)
                    for (int l2 = j1; l2 <= l1; l2++) {
                        if (((TileNode) ((ArrayList) ((TileLayer) layers.get(j2)).rows
                                .get(k2)).get(l2)).state == 2)
                            ((TileNode) ((ArrayList) ((TileLayer) layers.get(j2)).rows
                                    .get(k2)).get(l2)).state = 0;
                        ((TileNode) ((ArrayList) ((TileLayer) layers.get(j2)).rows
                                .get(k2)).get(l2)).visited = true;
                        ((TileNode) ((ArrayList) ((TileLayer) layers.get(j2)).rows
                                .get(k2)).get(l2)).height = ((TileNode) ((ArrayList) ((TileLayer) layers
                                .get(0)).rows.get(k2)).get(l2)).height;
                    }

            i1 += 4;
        }

    }

    /**
     * Starts at the node beside the goal, so the goal cell itself is never added. It then follows
     * parent links back to the start cell, whose parent x is -1.
     */
    private ArrayList buildPath(Vector3 node) {
        Vector3 node2 = new Vector3();
        ArrayList list = new ArrayList();
        list.add(node);
        while (((TileNode) ((ArrayList) ((TileLayer) layers.get((int) node.z)).rows
                .get((int) node.y)).get((int) node.x)).parent.x >= 0.0F) {
            node2 = ((TileNode) ((ArrayList) ((TileLayer) layers
                    .get((int) node.z)).rows.get((int) node.y)).get((int) node.x)).parent;
            list.add(((TileNode) ((ArrayList) ((TileLayer) layers
                    .get((int) node.z)).rows.get((int) node.y)).get((int) node.x)).parent);
            node = node2;
        }
        // 滑らかにしている
        optimizePath(list);
        return ((ArrayList) (list));
    }

    /**
     * Rebuilds the whole search grid for one search: point and i are the start cell and layer,
     * point1 and j are the goal cell and layer.
     */
    private void initGrid(TouchPoint point, TouchPoint point1, int i, int j) {
        int k = (int) point.x;
        int l = (int) point.y;
        int i1 = (int) point1.x;
        int j1 = (int) point1.y;
        if (layers.size() > 0)
            layers.clear();
        if (openNodes.size() > 0)
            openNodes.clear();
        int k1 = 0;
        // Every layer gets the same square side, which is the largest side among all map images.
        for (int l1 = 0; l1 < MapManager.getInstance().getMapImageCount(); l1++)
            if (MapManager.getInstance().getMapImages().get(l1).getLargestSide() >
                    k1)
                k1 = MapManager.getInstance().getMapImages().get(l1).getLargestSide();

        for (int i2 = 0; i2 < MapManager.getInstance().getMapImageCount(); i2++) {
            TileLayer layer = new TileLayer();
            for (int j2 = 0; j2 < k1; j2++) {
                ArrayList list = new ArrayList();
                for (int k2 = 0; k2 < k1; k2++) {
                    TileNode node = new TileNode();
                    // The wall test comes before the start and goal marks, so a wall cell always
                    // gets state 2. Other cells that hold a link are marked visited and get the
                    // link's target layer.
                    node.height = MapManager.getInstance().getLayerHeight(k2, j2, i2);
                    if (node.height >= 25.4F)
                        node.state = 2;
                    else
                    if (k2 == k && j2 == l && i2 == i)
                        node.state = 4;
                    else
                    if (k2 == i1 && j2 == j1 && i2 == j)
                        node.state = 5;
                    else {
                        int l2 = ScriptManager.getInstance().getState().findLinkIndex(k2, j2);
                        if (l2 >= 0) {
                            node.visited = true;
                            node.objectId = ScriptManager.getInstance().getState().getLinkLayers()[l2];
                        }
                    }
                    // Both branches subtract the goal x, so this is max(|x-gx|, |y-gy|); for
                    // example, cell (3,7) with goal (10,5) gets 7. This matches eight-way moves
                    // that each cost 1.
                    node.heuristic = Math.max(Math.abs(k2 - i >= 0 ? k2 - i1 : k2 - i1),
                                              Math.abs(j2 - j1));
                    list.add(node);
                }

                layer.rows.add(list);
            }

            layers.add(layer);
        }
        // Runs once after all image layers, so terrain layers follow them.
        extraData = ScriptManager.getInstance().getState().getExtraData();
        if (extraData.size() > 0)
            applyTerrainData(i1, j1);
        // 範囲設定した封锁区域
        for (int j3 = 0; j3 < blockZones.size(); j3 += 6) {
            // Zones for the current area close their cells on the zone's layer, except visited
            // cells. Rows run from y to y+height inclusive and columns from x to x+width-1; for
            // example, start (4,6) with size (3,2) covers rows 6 to 8 and columns 4 to 6.
            if (MapManager.getInstance().getAreaId() == ((Integer) blockZones.get(j3))
                    .intValue()) {
                int k3 = ((Integer) blockZones.get(j3 + 1)).intValue();
                TouchPoint point2 = new TouchPoint(
                        ((Integer) blockZones.get(j3 + 2)).intValue(),
                        ((Integer) blockZones.get(j3 + 3)).intValue());
                TouchPoint point3 = new TouchPoint(
                        ((Integer) blockZones.get(j3 + 4)).intValue(),
                        ((Integer) blockZones.get(j3 + 5)).intValue());
                for (int l3 = (int) point2.y; l3 <= (int) (point2.y + point3.y); l3++)
                    for (int i4 = (int) point2.x; i4 < (int) (point2.x + point3.x); i4++)
                        if (!((TileNode) ((ArrayList) ((TileLayer) layers.get(k3)).rows
                                .get(l3)).get(i4)).visited)
                            ((TileNode) ((ArrayList) ((TileLayer) layers.get(k3)).rows
                                    .get(l3)).get(i4)).state = 2;

            }
        }
    }

    /**
     * Creates the single instance on the first call, which also reads the block-zone data once.
     */
    public static RouteFinder getInstance() {
        if (instance == null) {
            instance = new RouteFinder();
        }
        return instance;
    }

    /**
     * Returns start-first Vector3 waypoints (x, y, layer) that end at the cell beside the goal, or
     * null. The checked failure cases set failed and resultCode.
     */
    public ArrayList findPath(TouchPoint point, TouchPoint touchPoint1) {
        try {
            // Coordinates are compared after truncation, so two points inside the same cell count
            // as equal.
            if ((int) point.x == (int) touchPoint1.x
                    && (int) point.y == (int) touchPoint1.y) {
                failed = true;
                resultCode = 2;
                return null;
            }
            // 取出其中的数字作为起点所在的层
            int i = Integer.parseInt(MapManager.getInstance().getMapData().getHeader().getName().replaceAll("[^0-9]", ""));
            // Set on every image before any height is read in this search, both by the goal-layer
            // scan below and by initGrid.
            for (int i1 = 0; i1 < MapManager.getInstance().getMapImageCount(); i1++)
                MapManager.getInstance().getMapImages().get(i1).setHeightScaleOffset(0.1F, 0.0F);

            // Chooses the goal layer: the first layer, counting up from 0, whose block zones for
            // this area do not contain the goal (bounds inclusive) and whose height at the goal is
            // below 25.4.
            int j1 = -1;
            int l = 0;
            do {
                if (l >= MapManager.getInstance().getMapImageCount())
                    break;
                boolean flag = false;
                for (int j = 0; j < blockZones.size(); j += 6) {
                    if (MapManager.getInstance().getAreaId() == ((Integer) blockZones.get(j)).intValue()
                            && l == ((Integer) blockZones.get(j + 1))
                                    .intValue()) {
                        TouchPoint touchPoint = new TouchPoint(
                                ((Integer) blockZones.get(j + 2)).intValue(),
                                ((Integer) blockZones.get(j + 3)).intValue());
                        TouchPoint touchPoint2 = new TouchPoint(
                                ((Integer) blockZones.get(j + 4)).intValue(),
                                ((Integer) blockZones.get(j + 5)).intValue());
                        if (touchPoint1.x >= touchPoint.x
                                && touchPoint1.x <= touchPoint.x + touchPoint2.x
                                && touchPoint1.y >= touchPoint.y
                                && touchPoint1.y <= touchPoint.y + touchPoint2.y) {
                            flag = true;
                            break;
                        }
                    }
                }

                if (flag) {
                    l++;
                    continue;
                }

                if (MapManager.getInstance().getLayerHeight(touchPoint1.x, touchPoint1.y, l) >= 25.4f) {
                    l++;
                    continue;
                }

                j1 = l;
                break;
            } while (true);
            if (j1 == -1) {
                failed = true;
                resultCode = 1;
                return null;
            }
            initGrid(point, touchPoint1, i, j1);
            // The goal is checked again on the built grid, which also rejects a goal outside the
            // grid's square.
            if (!isWalkable((int) touchPoint1.x, (int) touchPoint1.y, j1)) {
                failed = true;
                resultCode = 1;
                return null;
            }
            Vector3 node = new Vector3();
            // The start enters the frontier on layer i. Its cell keeps state 4, so it is never
            // reopened.
            openNodes.add(new Vector3((int) point.x, (int) point.y, i));
            int k2 = 0;
            java.util.ArrayList list;
            while (true) {
                // Sleeps 1 ms every 1000 expansions to give up the CPU during long searches; an
                // interrupt throws and ends in the catch below.
                if (++k2 >= 1000) {
                    Thread.sleep(1L);
                    k2 = 0;
                }
                // An empty frontier means every reachable cell was expanded without meeting the
                // goal.
                if (openNodes.size() <= 0) {
                    failed = true;
                    resultCode = 3;
                    return null;
                }
                node = popBestNode();
                // Layers to try from this node. The node's own layer is always included. A visited
                // cell adds its link's target layer, or every layer when it has none; for example,
                // objectId 2 on layer 0 gives [0, 2].
                list = new ArrayList();
                list.add(Integer.valueOf((int) node.z));

                if ( ((TileNode)((ArrayList)((TileLayer)layers.get((int)node.z)).rows.get((int)node.y)).get((int)node.x)).visited ) {
                    if (((TileNode) ((ArrayList) ((TileLayer) layers
                            .get((int) node.z)).rows.get((int) node.y)).get((int) node
                            .x)).objectId != -1)
                        list.add(Integer.valueOf(((TileNode) ((ArrayList) ((TileLayer) layers
                                .get((int) node.z)).rows.get((int) node.y))
                                .get((int) node.x)).objectId));
                    else {
                        int l2 = 0;
                        while (l2 < layers.size()) {
                            if (!list.contains(Integer.valueOf(l2)))
                                list.add(Integer.valueOf(l2));
                            l2++;
                        }
                    }
                }
                // Height of the current cell. A step is refused when a compared cell differs from
                // it by 5.0 or more; for example, 10.0 to 14.9 is allowed but 10.0 to 15.0 is not.
                float f = ((TileNode) ((ArrayList) ((TileLayer) layers.get((int) node.z)).rows.get((int) node.y)).get((int) node.x)).height;
                int i3 = 0;
                do {
                    if (i3 >= list.size())
                        break;
                    int j3 = 0;
                    do {
                        if (j3 >= dirX.length)
                            break;
                        int k3 = (int) node.x + dirX[j3];
                        int l3 = (int) node.y + dirY[j3];
                        int i4 = ((Integer) list.get(i3)).intValue();
                        if (!isWalkable(k3, l3, i4)) {
                            j3++;
                            continue;
                        }
                        if (Math.abs(f - ((TileNode) ((ArrayList) ((TileLayer) layers
                                .get(i4)).rows.get((int) node.y + dirY[j3]))
                                .get((int) node.x + dirX[j3])).height) >= 5.0F) {
                            j3++;
                            continue;
                        }
                        // A diagonal step also needs both straight cells that share its corner to
                        // be non-walls within the height limit, so the route never cuts a wall
                        // corner. For example, j3 = 1 checks directions 0 and 2, and j3 = 7 checks
                        // 6 and 0.
                        if (j3 % 2 == 1) {
                            float f1 = ((TileNode) ((ArrayList) ((TileLayer) layers
                                    .get(i4)).rows.get((int) node.y
                                    + dirY[j3 - 1])).get((int) node.x
                                    + dirX[j3 - 1])).height;
                            float f2 = ((TileNode) ((ArrayList) ((TileLayer) layers
                                    .get(i4)).rows.get((int) node.y
                                    + dirY[(j3 + 1) % dirY.length])).get((int) node.x
                                    + dirX[(j3 + 1) % dirY.length])).height;
                            if (f1 >= 25.4F || f2 >= 25.4F) {
                                j3++;
                                continue;
                            }
                            if (Math.abs(f - f1) >= 5.0F) {
                                j3++;
                                continue;
                            }
                            if (Math.abs(f - f2) >= 5.0F) {
                                j3++;
                                continue;
                            }
                        }
                        // Only cells in state 0 are opened. State 5 exists only at the goal cell
                        // on the goal layer, so reaching the goal coordinates on another layer
                        // does not end the search.
                        switch (((TileNode) ((ArrayList) ((TileLayer) layers
                                .get(i4)).rows.get(l3)).get(k3)).state) {
                        case 0:
                            openNeighbor(node, dirX[j3], dirY[j3], ((Integer) list
                                    .get(i3)).intValue());
                            break;

                        case 1:
                        case 2:
                        case 3:
                        default:
                            break;

                        // The path is built from the current node, which is the goal's neighbour.
                        case 5:
                            // 経路をえる
                            return buildPath(node);
                        }
                        j3++;
                    } while (true);
                    i3++;
                } while (true);
            }
        } catch (Exception exception) {
            // Any exception, such as an interrupted sleep or a failed parse, returns null without
            // setting failed, so requestRoute posts no failure message for it.
            android.util.Log.i("AStar", "err AStar:" + exception);
            return null;
        }
    }

    /**
     * 路径搜索中をtrue
     **/
    public boolean isSearching() {
        // True only while requestRoute is running findPath.
        return this.searching;
    }

    /**
     * 経路探索をリクエストする
     * @param   entityPos  移動元の座標
     * @param   touchPos   移動先の座標
     */
    public ArrayList requestRoute(TouchPoint entityPos, TouchPoint touchPos) {
        // Flags are reset first so that failed and resultCode describe only this search.
        this.searching = true;
        this.failed = false;
        this.resultCode = 0;
        ArrayList res = getInstance().findPath(entityPos, touchPos);
        // A failure flagged by findPath posts the localized route_search_failed text to the chat
        // log; the path, or null, is returned in either case.
        if (failed) {
            ChatLogView.getInstance().addMessage(8, 0,
                    ISFramework.getString("route_search_failed"));
        }
        searching = false;
        return res;
    }

}
