/*
 * Screen buttons that draw a texture region inside a rectangle. Every Button2 adds itself to the
 * static list `buttons` when it is built. The list's draw() repaints each button that has batch
 * painting on, which is the default, and active() reports which button is active. After a draw, a
 * button is active only when it is visible and enabled and either the input point lies inside it
 * or the caller passed pressed. setActive and resetActiveButtons set the flag directly.
 */
package com.bririmex.engine;

public class Button2
{
    private boolean m_enable;
    /**
     * Starts at negative coordinates with size 1x1 until set() places it, and isSelected also
     * requires an input x above 0.
     */
    private Rect2 m_rect = new Rect2(-100, -100, 1, 1);
    private boolean m_active;
    private boolean m_visible;
    private boolean m_batchPaint;
    private TextureRegion m_img = null;

    public Button2(TextureRegion img) {
        m_img = img;
        setup();
    }

    public Button2(String image) {
        m_img = Core.core.loadImage(image);
        setup();
    }

    private void setup() {
        m_batchPaint = true;
        m_active = false;
        m_visible = false;
        m_enable = true;
        // Registration happens here, so ButtonList.add(String) finds the new button already listed
        // and only returns its index.
        Button2.buttons.add(this);
    }

    public boolean isSelected() {
        int mx = Core.core.inputPositionX();
        int my = Core.core.inputPositionY();

        // Reads the input position from the core on each call, so the answer reflects the latest
        // touch or pointer position.
        return m_rect.Contains(mx, my) && mx > 0 && m_rect.Contains(mx, my);
    }

    public void draw() {
        // Cleared first so that a hidden button always ends the draw inactive.
        m_active = false;

        if (m_visible) {
            if (m_enable) {
                m_active = isSelected();
            }
            draw(m_img, m_rect, m_active);
        }
    }

    /**
     * The caller decides the pressed state, but visibility and enablement still gate it just as in
     * draw().
     */
    public void draw(boolean pressed) {
        m_active = false;
        if (m_visible) {
            if (m_enable) {
                m_active = pressed;
            }
            draw(m_img, m_rect, m_active);
        }
    }

    /**
     * A pressed image gets alpha 150 from the core. The colour is reset to opaque white
     * afterwards, so the fade does not leak into later drawing.
     */
    public static void draw(TextureRegion img, Rect2 r, boolean isPress) {
        if (isPress) {
            Core.core.setAlpha(150);
        } else {
            Core.core.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        Core.core.drawCenterImage(img, r);
        Core.core.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public void set(int x, int y, int width, int height) {
        m_rect.X = x;
        m_rect.Y = y;
        m_rect.Width = width;
        m_rect.Height = height;
    }

    /**
     * Copies the four fields rather than keeping `value`, so later changes to `value` do not move
     * the button.
     */
    public void set(Rect2 value) {
        m_rect.X = value.X;
        m_rect.Y = value.Y;
        m_rect.Width = value.Width;
        m_rect.Height = value.Height;
    }

    public void setY(int value){
        m_rect.Y = value;
    }

    public void setX(int value){
        m_rect.X = value;
    }

    public void translate(int tx, int ty) {
        m_rect.X += tx;
        m_rect.Y += ty;
    }

    public void shrink(int value) {
        m_rect.shrink(value);
    }

    /**
     * Visibility is checked again here, so hiding a button through setVisible counts as inactive
     * even before the next draw.
     */
    public boolean isActive() {
        return m_active && m_visible;
    }

    public void setActive(boolean value) {
        m_active = value;
    }

    public boolean isVisible() {
        return m_visible;
    }

    public void setVisible(boolean value) {
        m_visible = value;
    }

    public boolean isEnabled() {
        return m_enable;
    }

    public void setEnable(boolean value) {
        m_enable = value;
    }

    /**
     * Returns the live rectangle, so changing it moves the button.
     */
    public Rect2 rect() {
        return m_rect;
    }

    public Rect2 imageRect() {
        return m_img.src;
    }

    public void setEnableBatchPaint(boolean value) {
        m_batchPaint = value;
    }


    public static final ButtonList buttons = new ButtonList();

    public static class ButtonList {
        private GrowableArray<Button2> m_list = new GrowableArray<Button2>(Button2.class);

        public int add(String image) {
            return add(new Button2(image));
        }

        /**
         * A new Button2 is already in the list, so only its index is returned then.
         */
        public int add(Button2 b) {
            for (int i = 0; i < m_list.size; i++) {
                if (m_list.values[i] == b) {
                    return i;
                }
            }
            m_list.push_back(b);
            return m_list.size - 1;
        }

        public Button2 get(int index)
        {
            return m_list.values[index];
        }

        public int count() {
            return m_list.size;
        }

        public void draw() {
            //render buttons
            for (int i = 0; i < m_list.size; i++) {
                // Buttons with batch painting turned off are skipped here and must be drawn by
                // their owner.
                if (m_list.values[i].m_batchPaint) {
                    m_list.values[i].draw();
                }
            }
        }

        public void hideAll() {
            for (int i = 0; i < m_list.size; i++) {
                m_list.values[i].m_visible = false;
            }
        }

        public void showAll() {
            for (int i = 0; i < m_list.size; i++) {
                m_list.values[i].m_visible = true;
            }
        }

        /**
         * Returns a one-based position, so with the second button active the result is 2, which is
         * one more than the index get() expects. Returns -1 when none is active, and the first
         * active button wins.
         */
        public int active() {
            for (int i = 0; i < m_list.size; i++) {
                if (m_list.values[i].isActive()) {
                    return i+1;
                }
            }
            return -1;
        }

        public void resetActiveButtons() {
            for (int i = 0; i < m_list.size; i++) {
                m_list.values[i].m_active = false;
            }
        }

        /**
         * Only empties the list. Buttons created afterwards register themselves again starting
         * from index 0.
         */
        public void clear() {
            m_list.clear();
        }

        public void shrink(int value){
            for (int i = 0; i < m_list.size; i++) {
                m_list.values[i].shrink(value);
            }
        }
    }
}
