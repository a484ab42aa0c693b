/*
 * Collects the models to draw in a frame into an opaque list and an alpha list, then sorts and
 * draws both. Each add copies the model's matrix, group and material into a reusable RenderItem,
 * so later changes to the model do not affect an entry already queued. draw renders the opaque
 * list batched by material and model, then calls the application's draw3DAlpha hook, then renders
 * the alpha list with depth writes off. reset clears both lists by count only and keeps their
 * items.
 */
package com.bririmex.engine;

import java.util.Arrays;
import java.util.Comparator;

public class RenderQueue {
    class RenderItem {
        Matrix4 matrix = new Matrix4();
        Model model;
        float distance;
        int group;
        Material material;

        RenderItem() {
        }
    }

    class OpaqueComparator implements Comparator<RenderItem> {
        OpaqueComparator() {
        }

        /**
         * Orders by group, then material ID, then model ID, so entries with the same material and
         * model sit next to each other for batching in draw.
         */
        public int compare(RenderItem o1, RenderItem o2) {
            if (o1.group != o2.group) {
                return o1.group - o2.group;
            } else {
                return o1.material.ID != o2.material.ID ? o1.material.ID - o2.material.ID : o1.model.ID - o2.model.ID;
            }
        }
    }

    class AlphaComparator implements Comparator<RenderItem> {
        AlphaComparator() {
        }

        /**
         * Orders by group, then by ascending distance. Equal distances compare as 0 and keep their
         * add order, since Arrays.sort on objects is stable.
         */
        public int compare(RenderItem o1, RenderItem o2) {
            if (o1.group != o2.group) {
                return o1.group - o2.group;
            } else if (o1.distance < o2.distance) {
                return -1;
            } else {
                return o1.distance > o2.distance ? 1 : 0;
            }
        }
    }

    /**
     * Starts with one null slot and a size of 0, so the first add grows the array to 100 and fills
     * slots 0 to 99 with fresh items.
     */
    RenderItem[] m_objects = new RenderItem[1];
    OpaqueComparator m_listCompare = new OpaqueComparator();
    RenderItem[] m_alphaObjects = new RenderItem[1];
    AlphaComparator m_alphaListCompare = new AlphaComparator();
    /**
     * The size fields count allocated items and the count fields count items in use this frame.
     */
    int m_objectSize = 0;
    int m_objectCount = 0;
    int m_alphaSize = 0;
    int m_alphaCount = 0;

    RenderQueue() {
    }

    public void addModel(Model model) {
        this.addModel(model, 0.0F);
    }

    public void addModel(Model model, float distance) {
        if (model.isAlphaObject()) {
            this.addAlphaModel(model, distance);
        } else {
            this.addNoAlphaModel(model);
        }

    }

    private void addNoAlphaModel(Model model) {
        int oldSize;
        // Grows by 100 and allocates the new items. For example, the 101st model finds count 100
        // equal to size 100, so slots 100 to 199 are created.
        if (this.m_objectCount >= this.m_objectSize) {
            oldSize = this.m_objectSize;
            this.m_objectSize += 100;
            this.m_objects = Arrays.copyOf(this.m_objects, this.m_objectSize);

            for(int i = oldSize; i < this.m_objectSize; ++i) {
                this.m_objects[i] = new RenderItem();
            }
        }

        this.m_objects[this.m_objectCount].model = model;
        this.m_objects[this.m_objectCount].matrix.set(model.matrix);
        this.m_objects[this.m_objectCount].group = model.Group;
        this.m_objects[this.m_objectCount].distance = 0.0F;
        this.m_objects[this.m_objectCount].material = model.material();
        ++this.m_objectCount;
        // Chained models inherit the parent's transform and group
        if (model.next != null) {
            model.next.matrix.set(model.matrix);
            model.next.Group = model.Group;
            // Recurses down the chain, adding one queue entry per link; addAlphaModel queues only
            // the model it is given.
            this.addNoAlphaModel(model.next);
        }

    }

    private void addAlphaModel(Model model, float distance) {
        int oldSize;
        if (this.m_alphaCount >= this.m_alphaSize) {
            oldSize = this.m_alphaSize;
            this.m_alphaSize += 100;
            this.m_alphaObjects = Arrays.copyOf(this.m_alphaObjects, this.m_alphaSize);

            for(int i = oldSize; i < this.m_alphaSize; ++i) {
                this.m_alphaObjects[i] = new RenderItem();
            }
        }

        this.m_alphaObjects[this.m_alphaCount].model = model;
        this.m_alphaObjects[this.m_alphaCount].matrix.set(model.matrix);
        this.m_alphaObjects[this.m_alphaCount].group = model.Group;
        this.m_alphaObjects[this.m_alphaCount].distance = distance;
        this.m_alphaObjects[this.m_alphaCount].material = model.material();
        ++this.m_alphaCount;
    }

    /**
     * Sorts only the used range, leaving stale items past the count untouched.
     */
    void sort() {
        if (this.m_objectCount > 0) {
            Arrays.sort(this.m_objects, 0, this.m_objectCount, this.m_listCompare);
        }

        if (this.m_alphaCount > 0) {
            Arrays.sort(this.m_alphaObjects, 0, this.m_alphaCount, this.m_alphaListCompare);
        }

    }

    /**
     * The items are kept and get overwritten by later adds.
     */
    void reset() {
        this.m_objectCount = 0;
        this.m_alphaCount = 0;
    }

    public void draw() {
        this.sort();
        int previousMatID = -1;
        int previousModID = -1;
        Model model;
        Material material;
        if (this.m_objectCount > 0) {
            for(int i = 0; i < this.m_objectCount; ++i) {
                model = this.m_objects[i].model;
                material = this.m_objects[i].material;
                // A material change resets the tracked model ID, which forces a new batch even
                // when the same model follows; a null material leaves the tracked material
                // unchanged. With sorted entries (mat1,A),(mat1,A),(mat1,B),(mat2,B): A starts
                // once and draws twice, then B ends A and starts, then mat2 ends B and restarts B
                // with the new material.
                if (material != null && material.ID != previousMatID) {
                    previousMatID = material.ID;
                    previousModID = -1;
                }

                if (previousModID != model.ID) {
                    if (i > 0) {
                        this.m_objects[i - 1].model.endBatch();
                    }

                    model.statBatch(material);
                    previousModID = model.ID;
                }

                // Each item draws with the matrix copied when it was queued, not the model's
                // current one.
                GlHelper.loadMatrix(this.m_objects[i].matrix);
                model.drawBatch();
            }

            // Closes the batch left open by the last item.
            this.m_objects[this.m_objectCount - 1].model.endBatch();
        }

        GlHelper.enableBlend();
        GlHelper.enableAlpha();
        GlHelper.setDepthMask(false);
        GlHelper.disableCullFace();
        // The application hook runs between the two lists. The same state is set again afterwards,
        // so the queued alpha items draw with blending on, depth writes off and culling off
        // whatever the hook changed.
        Core.core.m_app.draw3DAlpha();
        GlHelper.enableBlend();
        GlHelper.enableAlpha();
        GlHelper.setDepthMask(false);
        GlHelper.disableCullFace();
        GlHelper.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (this.m_alphaCount > 0) {
            previousMatID = -1;
            previousModID = -1;

            for(int ii = 0; ii < this.m_alphaCount; ++ii) {
                model = this.m_alphaObjects[ii].model;
                material = this.m_alphaObjects[ii].material;
                if (material != null && material.ID != previousMatID) {
                    previousMatID = material.ID;
                    previousModID = -1;
                }

                if (previousModID != model.ID) {
                    if (ii > 0) {
                        this.m_alphaObjects[ii - 1].model.endBatch();
                    }

                    model.statBatch(material);
                    previousModID = model.ID;
                }

                GlHelper.loadMatrix(this.m_alphaObjects[ii].matrix);
                model.drawBatch();
            }

            this.m_alphaObjects[this.m_alphaCount - 1].model.endBatch();
        }

        // Restores depth writes so that the next opaque pass updates the depth buffer.
        GlHelper.setDepthMask(true);
    }
}
