// Stand-in for Minecraft 1.20.1 (stubs/): a single-line text box (value, cursor, max length, filter, responder,
// hint, suggestion) that takes typed characters and editing keys while focused, and draws its text.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private int frame;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Predicate<String> filter = v -> v != null;
    private Consumer<String> responder;
    private Component hint;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // --- value -----------------------------------------------------------------------------

    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursor = value.length();
            changed();
        }
    }

    public void setValue(String text) {
        m_94144_(text);
    }

    public String m_94155_() {
        return value;
    }

    public String getValue() {
        return m_94155_();
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    public void setMaxLength(int length) {
        m_94199_(length);
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void setHint(Component hint) {
        m_257771_(hint);
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94167_(String suggestion) {
        this.suggestion = suggestion;
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94202_(int color) {
        this.textColor = color;
    }

    public boolean m_94213_() {
        return f_93624_;
    }

    public void m_94120_() { // tick: cursor blink
        frame++;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private static boolean allowed(char c) {
        return c >= ' ' && c != 127 && c != '\u00a7';
    }

    // Inserts at the cursor, cut to the max length; the filter may refuse the result.
    private void insert(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (allowed(c)) {
                sb.append(c);
            }
        }
        String add = sb.toString();
        int room = maxLength - value.length();
        if (add.length() > room) {
            add = add.substring(0, Math.max(0, room));
        }
        if (add.isEmpty()) {
            return;
        }
        String next = value.substring(0, cursor) + add + value.substring(cursor);
        if (filter.test(next)) {
            value = next;
            cursor += add.length();
            changed();
        }
    }

    private void delete(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) {
            return;
        }
        String next = value.substring(0, from) + value.substring(to);
        if (filter.test(next)) {
            value = next;
            cursor = from;
            changed();
        }
    }

    private boolean canConsumeInput() {
        return m_94213_() && m_93696_();
    }

    // --- input -----------------------------------------------------------------------------

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Minecraft's EditBox also refuses typed input while it is set uneditable. This box has no
        // editable flag, so visibility and focus are the only checks before inserting.
        if (!canConsumeInput()) {
            return false;
        }
        if (allowed(c)) {
            insert(Character.toString(c));
            return true;
        }
        return false;
    }

    // Backspace, Delete, arrows, Home and End; other keys (Enter, Escape, ...) are left to the screen.
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these six keys are handled and modifiers are ignored. There is no selection, no
        // Ctrl+A/C/V/X clipboard keys and no word-wise moving or deleting, all of which
        // Minecraft's EditBox has.
        switch (key) {
            case 259 -> delete(cursor - 1, cursor);
            case 261 -> delete(cursor, cursor + 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    // A click puts the cursor at the character under the mouse.
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        int rel = (int) Math.floor(mouseX) - m_252754_() - (bordered ? 4 : 0);
        cursor = Math.max(0, Math.min(value.length(), displayPos + Math.round(rel / (float) Font.CHAR_WIDTH)));
    }

    // --- drawing ---------------------------------------------------------------------------

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!m_94213_()) {
            return;
        }
        int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + w, y + h, 0xFF000000);
        }
        int inner = bordered ? w - 8 : w;
        int tx = bordered ? x + 4 : x;
        int ty = bordered ? y + (h - 8) / 2 : y;
        int color = textColor;

        // Keep the cursor in view.
        displayPos = Math.min(displayPos, cursor);
        while (displayPos < cursor && font.m_92895_(value.substring(displayPos, cursor)) > inner) {
            displayPos++;
        }
        String shown = font.m_92834_(value.substring(displayPos), inner);
        int end = g.m_280056_(font, shown, tx, ty, color, true);
        if (value.isEmpty() && hint != null && !m_93696_()) {
            g.m_280614_(font, hint, tx, ty, color, true);
        }
        if (suggestion != null && cursor == value.length()) {
            g.m_280056_(font, suggestion, end - 1, ty, 0xFF808080, true);
        }
        // The cursor is always a 1 px bar here. Minecraft draws an underscore instead when the
        // cursor sits at the end of a value shorter than the max length.
        if (m_93696_() && frame / 6 % 2 == 0) {
            int cx = tx + font.m_92895_(value.substring(displayPos, cursor));
            g.m_280509_(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        // Only the widget's message is narrated here. Minecraft narrates a translated line that
        // holds both the message and the box's current value.
        output.m_169146_(NarratedElementType.TITLE, m_6035_());
    }
}
