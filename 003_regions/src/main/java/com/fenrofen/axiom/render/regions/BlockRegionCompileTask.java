/*
 * Turns block-state chunks taken from a Position2ObjectMap into per-chunk mesh data, running as a
 * Runnable that walks every key of chunksToUpload and completes that key's future with a
 * CompileTaskChunk or null. In IMPOSTER mode each chunk becomes flat-coloured cubes whose hidden
 * faces are culled through a padded bit grid, coloured by a cached colour lookup. In the other
 * modes renderNormal tessellates each block into BLOCK_PROVIDER and traces edges of the cells
 * picked by shouldBlockBeOutlined into OUTLINE_PROVIDER, and non-opaque output is sorted around
 * sortX/Y/Z. The stop flag is polled between chunks, and remainingCount drops as each future
 * completes. On exit every unfinished future is completed with null and the count is forced to
 * zero; the colour caches and the draw bit grid are static, so every task shares them.
 */
package com.fenrofen.axiom.render.regions;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.fenrofen.axiom.Axiom;
import com.fenrofen.axiom.StaticValues;
import com.fenrofen.axiom.VersionUtilsClient;
import com.fenrofen.axiom.block_maps.BlockColourComputation;
import com.fenrofen.axiom.collections.Position2ObjectMap;
import com.fenrofen.axiom.render.BlockTessellator;
import com.fenrofen.axiom.render.MeshDataHelper;
import com.fenrofen.axiom.render.SortStateWrapper;
import com.fenrofen.axiom.render.cache.TessellatedBlockCache;
import com.fenrofen.axiom.utils.AxiomVertexFormats;
import com.fenrofen.axiom.utils.BlockHelper;
import com.fenrofen.axiom.utils.OkLabColourUtils;
import com.fenrofen.axiom.utils.RenderHelper;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.time.Duration;
import java.util.BitSet;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_8251;

import org.joml.Matrix4f;

/**
 * One instance compiles one batch. blockData supplies 4096-entry arrays per packed chunk key, the
 * keys of chunksToUpload choose which chunks are built, and every value future ends up completed,
 * either inside the loop or by the final sweep in run. When uniqueBlockState is non-null, all
 * tessellation goes through one cached TessellatedBlockCache instead of the shared
 * BlockTessellator.
 */
public record BlockRegionCompileTask(
    Position2ObjectMap<class_2680> blockData,
    MapBlockGetter mapBlockGetter,
    class_2680 uniqueBlockState,
    BlockRegionRenderMode renderMode,
    boolean drawOutlineForNonBlockingMotion,
    double sortX, double sortY, double sortZ,
    Long2ObjectMap<CompletableFuture<BlockRegionCompileTask.CompileTaskChunk>> chunksToUpload,
    AtomicBoolean stop,
    AtomicInteger remainingCount
) implements Runnable {

    /**
     * Result for one chunk. The imposter path sets only imposter. The normal path sets block and
     * outline, either of which may be null when nothing was drawn into it, and it sets sortState
     * only for non-opaque render modes. A chunk that produced no geometry at all completes its
     * future with null instead of an instance.
     */
    public record CompileTaskChunk(
        MeshDataHelper.CopiedMeshData block,
        MeshDataHelper.CopiedMeshData outline,
        MeshDataHelper.CopiedMeshData imposter,
        SortStateWrapper sortState
    ) {}

    /**
     * Keyed by block state, this holds at most four TessellatedBlockCache entries, each expiring
     * one minute after its last access. The removal listener closes every evicted value, so a
     * cache obtained from here stays owned by this map and run never closes it.
     */
    private static final Cache<class_2680, TessellatedBlockCache> UNIQUE_BLOCK_TESSELLATORS = Caffeine.newBuilder()
            .maximumSize(4).expireAfterAccess(Duration.ofMinutes(1)).removalListener((key, value, cause) -> {
                if (value != null) {
                    value.close();
                }
            }).build();

    @Override
    public void run() {
        // The outer try/finally runs the cleanup even for throwables that the inner catch of
        // Exception does not see, such as an Error.
        try {
            try {
                // The colour caches are static and keyed only by block state, so when
                // StaticValues.staticPackReloadIndex moves on, both the map and the one-entry memo
                // in getColour are dropped. Nulling lastBlockStateColourLookup matters: without it
                // the memo would keep returning the old colour for the same state without
                // consulting the cleared map.
                if (lastColorStaticPackIndex != StaticValues.staticPackReloadIndex) {
                    lastColorStaticPackIndex = StaticValues.staticPackReloadIndex;
                    lastBlockStateColourLookup = null;
                    blockStateColourMap.clear();
                }

                class_4587 matrices = new class_4587();
                class_2338.class_2339 blockPos = new class_2338.class_2339();

                TessellatedBlockCache tessellatedBlockCache = null;
                if (this.uniqueBlockState != null) {
                    // The cache is built once per distinct unique state and reused across tasks
                    // until it is evicted. Its vertex format matches the AXIOM_BLOCK format that
                    // the block builder begins with below.
                    tessellatedBlockCache = UNIQUE_BLOCK_TESSELLATORS.get(this.uniqueBlockState, blockState -> {
                        TessellatedBlockCache cache = new TessellatedBlockCache();
                        cache.setBlockState(blockState);
                        cache.setVertexFormat(AxiomVertexFormats.AXIOM_BLOCK);
                        return cache;
                    });
                }

                // One tessellator serves every chunk of this task; its first flag is true only in
                // TRANSLUCENT mode.
                var blockTessellator = new BlockTessellator(this.renderMode == BlockRegionRenderMode.TRANSLUCENT, true);

                outer:
                for (var entry : chunksToUpload.long2ObjectEntrySet()) {
                    // The flag is checked once per chunk, so a stop request takes effect between
                    // chunks, never in the middle of one. Futures left unvisited are completed
                    // with null by the outer finally.
                    if (this.stop.get()) break outer;

                    // The key is a packed chunk position. Unpacking it gives the chunk
                    // coordinates, and multiplying by 16 gives the block offset of the chunk's
                    // minimum corner, e.g. chunkX = -3 gives offsetX = -48.
                    long pos = entry.getLongKey();
                    CompletableFuture<CompileTaskChunk> task = entry.getValue();

                    int chunkX = class_2338.method_10061(pos);
                    int chunkY = class_2338.method_10071(pos);
                    int chunkZ = class_2338.method_10083(pos);

                    int offsetX = chunkX*16;
                    int offsetY = chunkY*16;
                    int offsetZ = chunkZ*16;

                    // The callees accept null for any of these arrays and treat it as a chunk with
                    // no blocks. Only positive-side neighbours are fetched for every mode, because
                    // each cell owns the three outline edges at its maximum corner.
                    class_2680[] blocks = this.blockData.getChunk(pos);
                    class_2680[] plusX = this.blockData.getChunk(class_2338.method_10064(chunkX+1, chunkY  , chunkZ  ));
                    class_2680[] plusY = this.blockData.getChunk(class_2338.method_10064(chunkX  , chunkY+1, chunkZ  ));
                    class_2680[] plusZ = this.blockData.getChunk(class_2338.method_10064(chunkX  , chunkY  , chunkZ+1));

                    // Imposter mode needs all six face neighbours to cull faces on chunk borders,
                    // so the negative-side chunks are fetched only here.
                    if (this.renderMode == BlockRegionRenderMode.IMPOSTER) {
                        class_287.class_7433 imposter = null;
                        boolean building = false;
                        try {
                            // building records whether BLOCK_PROVIDER still has an open builder.
                            // It is cleared before the end call, so the finally block never builds
                            // from the provider a second time.
                            class_287 imposterBuilder = RegionCompileExecutor.BLOCK_PROVIDER.begin(class_293.class_5596.field_27382, class_290.field_1576);
                            building = true;

                            class_2680[] minusX = this.blockData.getChunk(class_2338.method_10064(chunkX-1, chunkY  , chunkZ  ));
                            class_2680[] minusY = this.blockData.getChunk(class_2338.method_10064(chunkX  , chunkY-1, chunkZ  ));
                            class_2680[] minusZ = this.blockData.getChunk(class_2338.method_10064(chunkX  , chunkY  , chunkZ-1));
                            this.renderImposter(blocks, imposterBuilder, plusX, plusY, plusZ, minusX, minusY, minusZ);

                            building = false;
                            imposter = VersionUtilsClient.helperOldBufferBuilderEndOrDiscard(imposterBuilder);
                            // When the end call gives null, the chunk is reported as a null result
                            // rather than as a CompileTaskChunk.
                            if (imposter == null) {
                                task.complete(null);
                            } else {
                                task.complete(new CompileTaskChunk(null, null, MeshDataHelper.copyMeshData(imposter), null));
                            }
                        } finally {
                            // remainingCount drops only for a future that this iteration actually
                            // completed. If an exception escaped first, the count is left for the
                            // outer finally to zero.
                            if (task.isDone()) {
                                remainingCount.decrementAndGet();
                            }
                            if (building) {
                                MeshDataHelper.discard(RegionCompileExecutor.BLOCK_PROVIDER.build());
                            }
                            // The mesh built here is discarded once the future has been handed
                            // copyMeshData's result. The provider is then cleared before the next
                            // chunk reuses it.
                            if (imposter != null) {
                                MeshDataHelper.discard(imposter);
                            }
                            RegionCompileExecutor.BLOCK_PROVIDER.clear();
                        }
                        // Imposter chunks never fall through to the block and outline pass below.
                        continue;
                    }


                    class_287.class_7433 block = null;
                    class_287.class_7433 outline = null;
                    SortStateWrapper sortState = null;
                    // There are two flags because the builders come from different providers and
                    // may end independently. Each flag is cleared just before its builder is
                    // ended, so the finally block only builds and discards a provider that was
                    // left open.
                    boolean blockBuilding = false;
                    boolean outlineBuilding = false;
                    try {
                        class_287 blockBuilder = RegionCompileExecutor.BLOCK_PROVIDER.begin(class_293.class_5596.field_27382, AxiomVertexFormats.AXIOM_BLOCK);
                        blockBuilding = true;
                        // renderOutline writes two vertices per edge into this builder, while the
                        // block builder uses the AXIOM_BLOCK format.
                        class_287 outlineBuilder = RegionCompileExecutor.OUTLINE_PROVIDER.begin(class_293.class_5596.field_27377, class_290.field_29337);
                        outlineBuilding = true;

                        // renderNormal's border cells need the diagonal neighbours that lie in two
                        // positive axes. The diagonal in all three positive axes is never read,
                        // since no edge through a cell's maximum corner touches it.
                        class_2680[] plusXY = this.blockData.getChunk(class_2338.method_10064(chunkX+1, chunkY+1, chunkZ  ));
                        class_2680[] plusXZ = this.blockData.getChunk(class_2338.method_10064(chunkX+1, chunkY  , chunkZ+1));
                        class_2680[] plusYZ = this.blockData.getChunk(class_2338.method_10064(chunkX  , chunkY+1, chunkZ+1));

                        Matrix4f currentPoseMatrix = matrices.method_23760().method_23761();
                        Matrix4f basePoseMatrix = new Matrix4f(currentPoseMatrix);
                        this.renderNormal(blocks, blockPos, offsetX, offsetY, offsetZ, tessellatedBlockCache,
                                blockBuilder, blockTessellator, outlineBuilder, plusX, plusY, plusXY, plusZ, plusXZ, plusYZ);
                        currentPoseMatrix.set(basePoseMatrix);

                        // When field_1554 is zero on both builders, the chunk produced nothing.
                        // Both builders are still ended and their results discarded, then the
                        // future completes with null. The continue still runs the finally block,
                        // so remainingCount is decremented.
                        if (blockBuilder.field_1554 == 0 && outlineBuilder.field_1554 == 0) {
                            blockBuilding = false;
                            MeshDataHelper.discard(VersionUtilsClient.helperOldBufferBuilderEndOrDiscard(blockBuilder));
                            outlineBuilding = false;
                            MeshDataHelper.discard(VersionUtilsClient.helperOldBufferBuilderEndOrDiscard(outlineBuilder));
                            task.complete(null);
                            continue;
                        }

                        // If field_1554 is zero here, blockBuilding stays true and the finally
                        // block builds and discards from BLOCK_PROVIDER instead.
                        if (blockBuilder.field_1554 > 0) {
                            // Opaque modes end the builder as it is. Other modes are built through
                            // buildAndSort with a sort point, which also yields the sort state
                            // carried in the result.
                            if (this.renderMode.isOpaque()) {
                                blockBuilding = false;
                                block = VersionUtilsClient.helperOldBufferBuilderEndOrDiscard(blockBuilder);
                            } else {
                                // The sort point is moved into the chunk's local frame by
                                // subtracting the chunk's block offset: sortX = 100.5 with chunkX
                                // = 6 gives 100.5 - 96 = 4.5.
                                class_8251 sorting = class_8251.method_49906((float)(this.sortX - offsetX), (float)(this.sortY - offsetY), (float)(this.sortZ - offsetZ));
                                blockBuilding = false;
                                MeshDataHelper.MeshDataAndSortState meshDataAndSortState = MeshDataHelper.buildAndSort(blockBuilder, sorting);
                                // When buildAndSort gives null, block and sortState both stay
                                // null.
                                if (meshDataAndSortState != null) {
                                    sortState = meshDataAndSortState.sortStateWrapper();
                                    block = meshDataAndSortState.meshData();
                                }
                            }
                        }

                        // An outline builder whose field_1554 is zero is left open here, and the
                        // finally block builds and discards it from OUTLINE_PROVIDER.
                        if (outlineBuilder.field_1554 > 0) {
                            outlineBuilding = false;
                            outline = VersionUtilsClient.helperOldBufferBuilderEndOrDiscard(outlineBuilder);
                        }

                        // The future receives copyMeshData's results; the meshes built in this
                        // iteration are discarded in finally right afterwards.
                        task.complete(new CompileTaskChunk(
                            MeshDataHelper.copyMeshData(block),
                            MeshDataHelper.copyMeshData(outline),
                            null,
                            sortState
                        ));
                    } finally {
                        // This is the same bookkeeping as the imposter path, releasing both
                        // providers and then clearing both.
                        if (task.isDone()) {
                            remainingCount.decrementAndGet();
                        }
                        if (blockBuilding) {
                            MeshDataHelper.discard(RegionCompileExecutor.BLOCK_PROVIDER.build());
                        }
                        if (outlineBuilding) {
                            MeshDataHelper.discard(RegionCompileExecutor.OUTLINE_PROVIDER.build());
                        }
                        if (block != null) {
                            MeshDataHelper.discard(block);
                        }
                        if (outline != null) {
                            MeshDataHelper.discard(outline);
                        }
                        RegionCompileExecutor.BLOCK_PROVIDER.clear();
                        RegionCompileExecutor.OUTLINE_PROVIDER.clear();
                    }
                }
            } catch (Exception e) {
                // Any exception abandons the rest of this task's chunks. The finally below then
                // completes them with null, so no future in chunksToUpload is left incomplete.
                Axiom.LOGGER.error("Error while compiling block region", e);
            }
        } finally {
            // Futures never reached, because of stop or an exception, are completed with null.
            // remainingCount is then forced to 0, which also covers futures that were completed
            // without a matching decrement.
            for (var task : this.chunksToUpload.values()) {
                if (!task.isDone()) {
                    task.complete(null);
                }
            }

            remainingCount.set(0);
        }
    }

    /**
     * An array of 4096 nulls. renderImposter substitutes it for a null neighbour array, so every
     * cell across that border counts as not drawn and the faces turned towards it are emitted.
     */
    private static final class_2680[] DUMMY = new class_2680[4096];
    /**
     * Static and reused: every renderImposter call clears it first. BitSet grows as needed, so the
     * constructor argument is only an initial size.
     */
    private static final BitSet DRAW_BITSET = new BitSet(5813);
    /**
     * Builds a culled cube mesh for one chunk in two passes. The first pass marks every drawable
     * cell of the chunk, plus the one-cell face layer of each neighbour, in DRAW_BITSET. The
     * second pass emits, for each marked chunk cell, only the faces whose adjacent cell is
     * unmarked.
     */
    private void renderImposter(class_2680[] blocks, class_287 imposterBuilder, class_2680[] plusX, class_2680[] plusY, class_2680[] plusZ, class_2680[] minusX, class_2680[] minusY, class_2680[] minusZ) {
        // A chunk with no data emits nothing, and the caller's end call then decides the result.
        if (blocks == null) {
            return;
        }

        plusX = Objects.requireNonNullElse(plusX, DUMMY);
        plusY = Objects.requireNonNullElse(plusY, DUMMY);
        plusZ = Objects.requireNonNullElse(plusZ, DUMMY);
        minusX = Objects.requireNonNullElse(minusX, DUMMY);
        minusY = Objects.requireNonNullElse(minusY, DUMMY);
        minusZ = Objects.requireNonNullElse(minusZ, DUMMY);

        // Each check throws IndexOutOfBoundsException when an array is shorter than 4096, so every
        // fixed index below stays within 0..4095.
        Objects.checkFromIndexSize(0, 4096, plusX.length);
        Objects.checkFromIndexSize(0, 4096, plusY.length);
        Objects.checkFromIndexSize(0, 4096, plusZ.length);
        Objects.checkFromIndexSize(0, 4096, minusX.length);
        Objects.checkFromIndexSize(0, 4096, minusY.length);
        Objects.checkFromIndexSize(0, 4096, minusZ.length);

        final int base = 18*18; // One layer with stride 18 below the chunk, holding the blocks on the -z side

        // A cell (x, y, z), with each coordinate in -1..16, maps to bit base + z*324 + y*18 + x. A
        // -1 coordinate borrows slot 17 of the previous row or layer, e.g. x = -1 at y = 2, z = 0
        // is 324 + 36 - 1 = 359, which is slot 17 of row y = 1. No x in 0..16 uses that slot, so
        // the six face layers never collide with the chunk or with each other. Edge and corner
        // cells stay unset, since only face neighbours are read.
        DRAW_BITSET.clear();
        for (int a = 0; a < 16; a++) {
            for (int b = 0; b < 16; b++) {
                for (int c = 0; c < 16; c++) {
                    // blocks is laid out z-major, at index z*256 + y*16 + x, so a, b and c are z,
                    // y and x here.
                    if (shouldDrawBlock(blocks[a*16*16 + b*16 + c])) DRAW_BITSET.set(base + a*18*18 + b*18 + c);
                }

                // Only the touching face layer of each neighbour is read. x = 0 of plusX lands at
                // x = 16, y = 0 of plusY at y = 16, and z = 0 of plusZ at z = 16. For plusY, b
                // walks x while a walks z; for plusZ, b walks x while a walks y.
                if (shouldDrawBlock(plusX[a*16*16 + b*16                    ])) DRAW_BITSET.set(base + a*18*18 + b*18 + 16);
                if (shouldDrawBlock(plusY[a*16*16         + b               ])) DRAW_BITSET.set(base + a*18*18 + 16*18 + b);
                if (shouldDrawBlock(plusZ[a      *16       + b               ])) DRAW_BITSET.set(base + 16*18*18 + a*18 + b);

                // The minus side reads the far layer, coordinate 15, of each negative neighbour
                // and stores it at coordinate -1.
                if (shouldDrawBlock(minusX[a*16*16 + b*16 + 15])) DRAW_BITSET.set(base + a*18*18 + b*18 - 1);
                if (shouldDrawBlock(minusY[a*16*16 + 15*16 + b])) DRAW_BITSET.set(base + a*18*18 - 18 + b);
                if (shouldDrawBlock(minusZ[15*16*16 + a*16 + b])) DRAW_BITSET.set(base - 18*18 + a*18 + b);
            }
        }

        for (int z = 0; z < 16; z++) {
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    int bitIndex = base + z*18*18 + y*18 + x;
                    if (!DRAW_BITSET.get(bitIndex)) {
                        continue;
                    }

                    // A face is emitted only when the cell beyond it is unmarked, so faces between
                    // two drawable cells are culled, including across a chunk border.
                    boolean drawPlusX = !DRAW_BITSET.get(bitIndex + 1);
                    boolean drawPlusY = !DRAW_BITSET.get(bitIndex + 18);
                    boolean drawPlusZ = !DRAW_BITSET.get(bitIndex + 18*18);

                    boolean drawMinusX = !DRAW_BITSET.get(bitIndex - 1);
                    boolean drawMinusY = !DRAW_BITSET.get(bitIndex - 18);
                    boolean drawMinusZ = !DRAW_BITSET.get(bitIndex - 18*18);

                    boolean drawAny = drawPlusX | drawPlusY | drawPlusZ | drawMinusX | drawMinusY | drawMinusZ;
                    // Fully enclosed cells emit nothing and skip the colour lookup.
                    if (!drawAny) {
                        continue;
                    }

                    // Alpha is forced to opaque here. shouldDrawBlock has already rejected any
                    // state whose colour alpha is zero, so partly transparent states are drawn as
                    // solid colour.
                    int argb = getColour(blocks[z*16*16 + y*16 + x]) | 0xff_000000;

                    drawImposter(imposterBuilder, drawPlusX, drawPlusY, drawPlusZ, drawMinusX, drawMinusY, drawMinusZ, argb, x, y, z);
                }
            }
        }
    }

    /**
     * Colour cache shared by every task. blockStateColourMap holds the computed ARGB per state,
     * while lastBlockStateColourLookup and lastColourLookupResultArgb memoise the latest state, so
     * runs of the same state skip the map. run clears all of them when the static pack reload
     * index changes.
     */
    private static final Object2IntMap<class_2680> blockStateColourMap = new Object2IntOpenHashMap<>();
    private static int lastColorStaticPackIndex = StaticValues.staticPackReloadIndex;
    private static final double[] tempDoubleArrayForColourLookup = new double[4];
    private static class_2680 lastBlockStateColourLookup = null;
    private static int lastColourLookupResultArgb = 0;
    /**
     * The memo compares by identity, so it hits only for the same state object. On a miss the map
     * computes the colour once. The colour computation fills tempDoubleArrayForColourLookup with
     * three lab components and an alpha, lab2rgb turns the lab components into rgb, and alpha is
     * scaled to 0..255: 0.5 gives 127 because the cast truncates 127.5, and 1.2 is capped at 255.
     * Alpha goes into the top byte, above the low 24 rgb bits.
     */
    private static int getColour(class_2680 blockState) {
        if (blockState != lastBlockStateColourLookup) {
            lastBlockStateColourLookup = blockState;
            lastColourLookupResultArgb = blockStateColourMap.computeIfAbsent(blockState, state -> {
                BlockColourComputation.calculateLabOfSingleWithAlpha((class_2680) state, tempDoubleArrayForColourLookup);
                int rgb = OkLabColourUtils.lab2rgb(tempDoubleArrayForColourLookup[0], tempDoubleArrayForColourLookup[1], tempDoubleArrayForColourLookup[2]);
                int alpha = (int) Math.min(255, tempDoubleArrayForColourLookup[3]*255);
                return (rgb & 0xffffff) | (alpha << 24);
            });
        }
        return lastColourLookupResultArgb;
    }

    private static void drawImposter(class_287 imposterBuilder, boolean drawPlusX, boolean drawPlusY, boolean drawPlusZ, boolean drawMinusX, boolean drawMinusY, boolean drawMinusZ,
                                     int argb, int x, int y, int z) {
        // Unpacks ARGB into 0..1 floats. Alpha keeps whatever value is passed in, and
        // renderImposter always passes 255.
        float alpha = ((argb >> 24) & 0xff) / 255.0f;
        float red   = ((argb >> 16) & 0xff) / 255.0f;
        float green = ((argb >>  8) & 0xff) / 255.0f;
        float blue  = ((argb >>  0) & 0xff) / 255.0f;

        // Per-face shade factors scale the colour: 0.7 for x faces, 0.87 for z faces, 0.6 for -y
        // and 1 for +y. Faces of different orientations therefore differ in brightness on a
        // flat-coloured cube.
        float XF = 0.7f;
        float YPF = 1f;
        float YNF = 0.6f;
        float ZF = 0.87f;

        // Vertex positions are chunk-local, from 0 to 16, and are not shifted by the chunk's block
        // offset; each cube spans one unit from x, y, z.
        float maxX = x+1;
        float maxY = y+1;
        float maxZ = z+1;

        // Faces are independent, so any subset of the six can be emitted for one cube, at four
        // corner vertices each.
        if (drawMinusX) {
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, y, z)
                    .method_22915(red * XF, green * XF, blue * XF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, y, maxZ)
                    .method_22915(red * XF, green * XF, blue * XF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, maxY, maxZ)
                    .method_22915(red * XF, green * XF, blue * XF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, maxY, z)
                    .method_22915(red * XF, green * XF, blue * XF, alpha);
        }
        if (drawPlusX) {
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, y, maxZ)
                    .method_22915(red * XF, green * XF, blue * XF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, y, z)
                    .method_22915(red * XF, green * XF, blue * XF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, maxY, z)
                    .method_22915(red * XF, green * XF, blue * XF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, maxY, maxZ)
                    .method_22915(red * XF, green * XF, blue * XF, alpha);
        }
        if (drawMinusZ) {
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, maxY, z)
                    .method_22915(red * ZF, green * ZF, blue * ZF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, y, z)
                    .method_22915(red * ZF, green * ZF, blue * ZF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, y, z)
                    .method_22915(red * ZF, green * ZF, blue * ZF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, maxY, z)
                    .method_22915(red * ZF, green * ZF, blue * ZF, alpha);
        }
        if (drawPlusZ) {
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, maxY, maxZ)
                    .method_22915(red * ZF, green * ZF, blue * ZF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, y, maxZ)
                    .method_22915(red * ZF, green * ZF, blue * ZF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, y, maxZ)
                    .method_22915(red * ZF, green * ZF, blue * ZF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, maxY, maxZ)
                    .method_22915(red * ZF, green * ZF, blue * ZF, alpha);
        }
        if (drawMinusY) {
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, y, z)
                    .method_22915(red * YNF, green * YNF, blue * YNF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, y, z)
                    .method_22915(red * YNF, green * YNF, blue * YNF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, y, maxZ)
                    .method_22915(red * YNF, green * YNF, blue * YNF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, y, maxZ)
                    .method_22915(red * YNF, green * YNF, blue * YNF, alpha);
        }
        if (drawPlusY) {
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, maxY, z)
                    .method_22915(red * YPF, green * YPF, blue * YPF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, x, maxY, maxZ)
                    .method_22915(red * YPF, green * YPF, blue * YPF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, maxY, maxZ)
                    .method_22915(red * YPF, green * YPF, blue * YPF, alpha);
            VersionUtilsClient.helperOldAddVertex(imposterBuilder, maxX, maxY, z)
                    .method_22915(red * YPF, green * YPF, blue * YPF, alpha);
        }
    }

    /**
     * A cell is drawable when it holds a state, that state's method_26217 is not
     * class_2464.field_11455, and its computed colour has a non-zero alpha byte. A state whose
     * alpha scales below 1 therefore counts as empty and leaves its neighbours' faces exposed.
     * Every check also fills the colour cache.
     */
    private static boolean shouldDrawBlock(class_2680 blockState) {
        return blockState != null && blockState.method_26217() != class_2464.field_11455 && (getColour(blockState) & 0xff_000000) != 0;
    }

    /**
     * Visits every cell of the chunk once. It tessellates non-null states into blockBuilder and
     * passes renderOutline the outline flags of the cell and of its positive neighbours. The loops
     * are split so that cells with x, y and z all below 15 read their neighbours from blocks
     * alone, while border cells at 15 read from plusX, plusY, plusZ and the pairwise diagonals.
     * Any null neighbour array counts as not outlined.
     */
    private void renderNormal(class_2680[] blocks, class_2338.class_2339 blockPos, int offsetX, int offsetY, int offsetZ, TessellatedBlockCache tessellatedBlockCache,
            class_287 blockBuilder, BlockTessellator blockTessellator, class_287 outlineBuilder, class_2680[] plusX, class_2680[] plusY, class_2680[] plusXY, class_2680[] plusZ, class_2680[] plusXZ, class_2680[] plusYZ) {
        // A null neighbour array is allowed and is skipped below; a non-null one shorter than 4096
        // throws.
        if (plusX != null) Objects.checkFromIndexSize(0, 4096, plusX.length);
        if (plusY != null) Objects.checkFromIndexSize(0, 4096, plusY.length);
        if (plusZ != null) Objects.checkFromIndexSize(0, 4096, plusZ.length);
        if (plusXY != null) Objects.checkFromIndexSize(0, 4096, plusXY.length);
        if (plusXZ != null) Objects.checkFromIndexSize(0, 4096, plusXZ.length);
        if (plusYZ != null) Objects.checkFromIndexSize(0, 4096, plusYZ.length);

        // In the interior, +1 in x, y and z is +1, +16 and +256 in the index, so +17, +257 and
        // +272 are the xy, xz and yz diagonals.
        for (int z = 0; z < 15; z++) {
            for (int y = 0; y < 15; y++) {
                // Without block data the interior is skipped entirely: every flag there would be
                // false, so no edge could be drawn.
                if (blocks != null) {
                    for (int x = 0; x < 15; x++) {
                        int index = z*16*16 + y*16 + x;
                        class_2680 dataState = blocks[index];

                        if (dataState != null) {
                            blockPos.method_10103(offsetX+x, offsetY+y, offsetZ+z);
                            // With a tessellatedBlockCache, rendering works from blockPos and
                            // mapBlockGetter alone and is not given dataState. Otherwise the
                            // tessellator is given dataState.
                            if (tessellatedBlockCache != null) {
                                tessellatedBlockCache.renderBlock(blockBuilder, this.mapBlockGetter, blockPos);
                            } else {
                                blockTessellator.tessellateBlockAndLiquidOffsetMod16(blockBuilder, blockPos, this.mapBlockGetter, dataState);
                            }
                        }

                        boolean blockOutline = this.shouldBlockBeOutlined(dataState);
                        boolean blockPlusX = this.shouldBlockBeOutlined(blocks[index+1]);
                        boolean blockPlusY = this.shouldBlockBeOutlined(blocks[index+16]);
                        boolean blockPlusZ = this.shouldBlockBeOutlined(blocks[index+256]);
                        boolean blockPlusXY = this.shouldBlockBeOutlined(blocks[index+17]);
                        boolean blockPlusXZ = this.shouldBlockBeOutlined(blocks[index+257]);
                        boolean blockPlusYZ = this.shouldBlockBeOutlined(blocks[index+272]);

                        renderOutline(outlineBuilder, x, y, z, blockOutline, blockPlusX, blockPlusY, blockPlusZ, blockPlusXY, blockPlusXZ, blockPlusYZ);
                    }
                }

                // Column x = 15: the +x neighbour and its +y and +z diagonals come from plusX at x
                // = 0, e.g. cell (15, y, z) reads plusX[z*256 + y*16]. blocks may be null from
                // here on, so every read from it is guarded.
                int index = z*16*16 + y*16 + 15;
                class_2680 dataState = blocks == null ? null : blocks[index];
                if (dataState != null) {
                    blockPos.method_10103(offsetX+15, offsetY+y, offsetZ+z);
                    if (tessellatedBlockCache != null) {
                        tessellatedBlockCache.renderBlock(blockBuilder, this.mapBlockGetter, blockPos);
                    } else {
                        blockTessellator.tessellateBlockAndLiquidOffsetMod16(blockBuilder, blockPos, this.mapBlockGetter, dataState);
                    }
                }

                boolean blockOutline = this.shouldBlockBeOutlined(dataState);
                boolean blockPlusX  = plusX != null && this.shouldBlockBeOutlined(plusX[y*16 + z*16*16]);
                boolean blockPlusY  = blocks != null && this.shouldBlockBeOutlined(blocks[index+16]);
                boolean blockPlusZ  = blocks != null && this.shouldBlockBeOutlined(blocks[index+256]);
                boolean blockPlusXY = plusX != null && this.shouldBlockBeOutlined(plusX[(y+1)*16 + z*16*16]);
                boolean blockPlusXZ = plusX != null && this.shouldBlockBeOutlined(plusX[y*16 + (z+1)*16*16]);
                boolean blockPlusYZ = blocks != null && this.shouldBlockBeOutlined(blocks[index+272]);

                renderOutline(outlineBuilder, 15, y, z, blockOutline, blockPlusX, blockPlusY, blockPlusZ, blockPlusXY, blockPlusXZ, blockPlusYZ);
            }

            // Row y = 15: +y reads plusY at y = 0, at index z*256 + x, along with the xy and yz
            // diagonals from the same array.
            for (int x = 0; x < 15; x++) {
                int index = z*16*16 + 240 + x;
                class_2680 dataState = blocks == null ? null : blocks[index];
                if (dataState != null) {
                    blockPos.method_10103(offsetX+x, offsetY+15, offsetZ+z);
                    if (tessellatedBlockCache != null) {
                        tessellatedBlockCache.renderBlock(blockBuilder, this.mapBlockGetter, blockPos);
                    } else {
                        blockTessellator.tessellateBlockAndLiquidOffsetMod16(blockBuilder, blockPos, this.mapBlockGetter, dataState);
                    }
                }

                boolean blockOutline = this.shouldBlockBeOutlined(dataState);
                boolean blockPlusX  = blocks != null && this.shouldBlockBeOutlined(blocks[index+1]);
                boolean blockPlusY  = plusY != null && this.shouldBlockBeOutlined(plusY[x + z*16*16]);
                boolean blockPlusZ  = blocks != null && this.shouldBlockBeOutlined(blocks[index+256]);
                boolean blockPlusXY = plusY != null && this.shouldBlockBeOutlined(plusY[x+1 + z*16*16]);
                boolean blockPlusXZ = blocks != null && this.shouldBlockBeOutlined(blocks[index+257]);
                boolean blockPlusYZ = plusY != null && this.shouldBlockBeOutlined(plusY[x + (z+1)*16*16]);

                renderOutline(outlineBuilder, x, 15, z, blockOutline, blockPlusX, blockPlusY, blockPlusZ, blockPlusXY, blockPlusXZ, blockPlusYZ);
            }

            // Corner column x = 15, y = 15: the xy diagonal lies in plusXY at (0, 0, z), at index
            // z*256.
            int index = z*16*16 + 240 + 15;
            class_2680 dataState = blocks == null ? null : blocks[index];
            if (dataState != null) {
                blockPos.method_10103(offsetX+15, offsetY+15, offsetZ+z);
                if (tessellatedBlockCache != null) {
                    tessellatedBlockCache.renderBlock(blockBuilder, this.mapBlockGetter, blockPos);
                } else {
                    blockTessellator.tessellateBlockAndLiquidOffsetMod16(blockBuilder, blockPos, this.mapBlockGetter, dataState);
                }
            }

            boolean blockOutline = this.shouldBlockBeOutlined(dataState);
            boolean blockPlusX  = plusX != null && this.shouldBlockBeOutlined(plusX[240      + z*16*16]);
            boolean blockPlusY  = plusY != null && this.shouldBlockBeOutlined(plusY[15       + z*16*16]);
            boolean blockPlusZ  = blocks != null && this.shouldBlockBeOutlined(blocks[index+256  ]);
            boolean blockPlusXY = plusXY != null && this.shouldBlockBeOutlined(plusXY[        z*16*16]);
            boolean blockPlusXZ = plusX != null && this.shouldBlockBeOutlined(plusX[240    + (z+1)*16*16]);
            boolean blockPlusYZ = plusY != null && this.shouldBlockBeOutlined(plusY[15     + (z+1)*16*16]);

            renderOutline(outlineBuilder, 15, 15, z, blockOutline, blockPlusX, blockPlusY, blockPlusZ, blockPlusXY, blockPlusXZ, blockPlusYZ);
        }

        // Layer z = 15: +z reads plusZ at z = 0, at index y*16 + x. 3840 is 15*256, the start of
        // this layer in blocks.
        for (int y = 0; y < 15; y++) {
            for (int x = 0; x < 15; x++) {
                int index = 3840 + y*16 + x;
                class_2680 dataState = blocks == null ? null : blocks[index];
                if (dataState != null) {
                    blockPos.method_10103(offsetX+x, offsetY+y, offsetZ+15);
                    if (tessellatedBlockCache != null) {
                        tessellatedBlockCache.renderBlock(blockBuilder, this.mapBlockGetter, blockPos);
                    } else {
                        blockTessellator.tessellateBlockAndLiquidOffsetMod16(blockBuilder, blockPos, this.mapBlockGetter, dataState);
                    }
                }

                boolean blockOutline = this.shouldBlockBeOutlined(dataState);
                boolean blockPlusX  = blocks != null && this.shouldBlockBeOutlined(blocks[index+1]);
                boolean blockPlusY  = blocks != null && this.shouldBlockBeOutlined(blocks[index+16]);
                boolean blockPlusZ  = plusZ != null && this.shouldBlockBeOutlined(plusZ[x + y*16]);
                boolean blockPlusXY = blocks != null && this.shouldBlockBeOutlined(blocks[index+17]);
                boolean blockPlusXZ = plusZ != null && this.shouldBlockBeOutlined(plusZ[x+1 + y*16]);
                boolean blockPlusYZ = plusZ != null && this.shouldBlockBeOutlined(plusZ[x + (y+1)*16]);

                renderOutline(outlineBuilder, x, y, 15, blockOutline, blockPlusX, blockPlusY, blockPlusZ, blockPlusXY, blockPlusXZ, blockPlusYZ);
            }

            // Column x = 15, z = 15: the xz diagonal comes from plusXZ at (0, y, 0), at index
            // y*16.
            int index = 3840 + y*16 + 15;
            class_2680 dataState = blocks == null ? null : blocks[index];
            if (dataState != null) {
                blockPos.method_10103(offsetX+15, offsetY+y, offsetZ+15);
                if (tessellatedBlockCache != null) {
                    tessellatedBlockCache.renderBlock(blockBuilder, this.mapBlockGetter, blockPos);
                } else {
                    blockTessellator.tessellateBlockAndLiquidOffsetMod16(blockBuilder, blockPos, this.mapBlockGetter, dataState);
                }
            }

            boolean blockOutline = this.shouldBlockBeOutlined(dataState);
            boolean blockPlusX  = plusX != null && this.shouldBlockBeOutlined(plusX[y*16 + 3840]);
            boolean blockPlusY  = blocks != null && this.shouldBlockBeOutlined(blocks[index+16]);
            boolean blockPlusZ  = plusZ != null && this.shouldBlockBeOutlined(plusZ[15  + y*16]);
            boolean blockPlusXY = plusX != null && this.shouldBlockBeOutlined(plusX[(y+1)*16 + 3840]);
            boolean blockPlusXZ = plusXZ != null && this.shouldBlockBeOutlined(plusXZ[y*16]);
            boolean blockPlusYZ = plusZ != null && this.shouldBlockBeOutlined(plusZ[15  + (y+1)*16]);

            renderOutline(outlineBuilder, 15, y, 15, blockOutline, blockPlusX, blockPlusY, blockPlusZ, blockPlusXY, blockPlusXZ, blockPlusYZ);
        }

        // Row y = 15, z = 15: the yz diagonal comes from plusYZ at (x, 0, 0), at index x; the row
        // starts at 15*16*16 + 15*16 = 4080.
        for (int x = 0; x < 15; x++) {
            int index = 15*16*16 + 15*16 + x;
            class_2680 dataState = blocks == null ? null : blocks[index];
            if (dataState != null) {
                blockPos.method_10103(offsetX+x, offsetY+15, offsetZ+15);
                if (tessellatedBlockCache != null) {
                    tessellatedBlockCache.renderBlock(blockBuilder, this.mapBlockGetter, blockPos);
                } else {
                    blockTessellator.tessellateBlockAndLiquidOffsetMod16(blockBuilder, blockPos, this.mapBlockGetter, dataState);
                }
            }

            boolean blockOutline = this.shouldBlockBeOutlined(dataState);
            boolean blockPlusX  = blocks != null && this.shouldBlockBeOutlined(blocks[index+1]);
            boolean blockPlusY  = plusY != null && this.shouldBlockBeOutlined(plusY[x + 3840]);
            boolean blockPlusZ  = plusZ != null && this.shouldBlockBeOutlined(plusZ[x + 240]);
            boolean blockPlusXY = plusY != null && this.shouldBlockBeOutlined(plusY[x+1 + 3840]);
            boolean blockPlusXZ = plusZ != null && this.shouldBlockBeOutlined(plusZ[x+1 + 240]);
            boolean blockPlusYZ = plusYZ != null && this.shouldBlockBeOutlined(plusYZ[x]);

            renderOutline(outlineBuilder, x, 15, 15, blockOutline, blockPlusX, blockPlusY, blockPlusZ, blockPlusXY, blockPlusXZ, blockPlusYZ);
        }

        // The last cell, (15, 15, 15), has every positive neighbour in another chunk, e.g. its xy
        // diagonal is plusXY at (0, 0, 15), index 3840.
        int index = 4095;
        class_2680 dataState = blocks == null ? null : blocks[index];
        if (dataState != null) {
            blockPos.method_10103(offsetX+15, offsetY+15, offsetZ+15);
            if (tessellatedBlockCache != null) {
                tessellatedBlockCache.renderBlock(blockBuilder, this.mapBlockGetter, blockPos);
            } else {
                blockTessellator.tessellateBlockAndLiquidOffsetMod16(blockBuilder, blockPos, this.mapBlockGetter, dataState);
            }
        }

        boolean blockOutline = this.shouldBlockBeOutlined(dataState);
        boolean blockPlusX  = plusX != null && this.shouldBlockBeOutlined(plusX[15*16*16 + 15*16]);
        boolean blockPlusY  = plusY != null && this.shouldBlockBeOutlined(plusY[15*16*16 + 15]);
        boolean blockPlusZ  = plusZ != null && this.shouldBlockBeOutlined(plusZ[15*16 + 15]);
        boolean blockPlusXY = plusXY != null && this.shouldBlockBeOutlined(plusXY[240*16]);
        boolean blockPlusXZ = plusXZ != null && this.shouldBlockBeOutlined(plusXZ[15*16]);
        boolean blockPlusYZ = plusYZ != null && this.shouldBlockBeOutlined(plusYZ[15]);

        renderOutline(outlineBuilder, 15, 15, 15, blockOutline, blockPlusX, blockPlusY, blockPlusZ, blockPlusXY, blockPlusXZ, blockPlusYZ);
    }

    /**
     * Decides which states count as solid for outlines. With drawOutlineForNonBlockingMotion,
     * every state whose method_26215 is false counts; otherwise only states accepted by
     * BlockHelper.hasCollision count. Null is never outlined.
     */
    private boolean shouldBlockBeOutlined(class_2680 blockState) {
        if (blockState == null) {
            return false;
        }
        if (this.drawOutlineForNonBlockingMotion) {
            return !blockState.method_26215();
        } else {
            return BlockHelper.hasCollision(blockState);
        }
    }

    /**
     * Each cell owns the three edges through its maximum corner, one along each axis, and each
     * edge is shared by four cells. An edge is drawn when an odd number of those four are
     * outlined, so two diagonal cells cancel just as two side-by-side ones do. Example: a lone
     * solid cell draws all three edges. For two solid cells stacked in z, the lower cell's x edge
     * sees true ^ true from blockOutline and blockPlusZ and is hidden, while its z edge is still
     * drawn.
     */
    private static void renderOutline(class_287 outlineBuilder, int x, int y, int z, boolean blockOutline, boolean blockPlusX, boolean blockPlusY, boolean blockPlusZ, boolean blockPlusXY, boolean blockPlusXZ, boolean blockPlusYZ) {
        // Edge along x at y+1, z+1, shared with the +y, +z and +yz cells; both vertices carry the
        // x direction vector.
        if (blockOutline ^ blockPlusZ ^ blockPlusY ^ blockPlusYZ) {
            VersionUtilsClient.legacySetLineWidthIgnored(VersionUtilsClient.helperOldAddVertex(outlineBuilder, x, y+1, z+1).method_39415(-1).
                method_22914(1.0F, 0.0F, 0.0F), RenderHelper.baseLineWidth);
            VersionUtilsClient.legacySetLineWidthIgnored(VersionUtilsClient.helperOldAddVertex(outlineBuilder, x+1, y+1, z+1).method_39415(-1).
                method_22914(1.0F, 0.0F, 0.0F), RenderHelper.baseLineWidth);
        }

        // Edge along y at x+1, z+1, shared with the +x, +z and +xz cells.
        if (blockOutline ^ blockPlusZ ^ blockPlusX ^ blockPlusXZ) {
            VersionUtilsClient.legacySetLineWidthIgnored(VersionUtilsClient.helperOldAddVertex(outlineBuilder, x+1, y, z+1).method_39415(-1).
                method_22914(0.0F, 1.0F, 0.0F), RenderHelper.baseLineWidth);
            VersionUtilsClient.legacySetLineWidthIgnored(VersionUtilsClient.helperOldAddVertex(outlineBuilder, x+1, y+1, z+1).method_39415(-1).
                method_22914(0.0F, 1.0F, 0.0F), RenderHelper.baseLineWidth);
        }

        // Edge along z at x+1, y+1, shared with the +x, +y and +xy cells.
        if (blockOutline ^ blockPlusX ^ blockPlusY ^ blockPlusXY) {
            VersionUtilsClient.legacySetLineWidthIgnored(VersionUtilsClient.helperOldAddVertex(outlineBuilder, x+1, y+1, z).method_39415(-1).
                method_22914(0.0F, 0.0F, 1.0F), RenderHelper.baseLineWidth);
            VersionUtilsClient.legacySetLineWidthIgnored(VersionUtilsClient.helperOldAddVertex(outlineBuilder, x+1, y+1, z+1).method_39415(-1).
                method_22914(0.0F, 0.0F, 1.0F), RenderHelper.baseLineWidth);
        }
    }

}
