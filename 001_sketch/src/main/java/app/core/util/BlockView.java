/*
 * Holds a block's id, spec, type and opcode and draws it as a padded white-on-colour label. Slots
 * are made once in the constructor. attachParameter only records a block in a slot, so
 * refreshLayout must be called afterwards to place it. refreshLayout walks the spec in the same
 * order as the constructor, so the n-th parameter token meets the n-th slot.
 */
package app.core.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One block drawn as a coloured label. A definition block ("definedFunc") makes one slot per
 * parameter token of its spec; refreshLayout lays the parameter blocks attached to the slots over
 * the gaps left for them in its label.
 */
public class BlockView extends TextView {

    public int blockId;
    public String spec;
    public String type;
    public String typeName;
    public String opCode;
    public ArrayList<BlockParameterSlot> parameterSlots = new ArrayList<>();

    public BlockView(Context context, int id, String text, String type, String opCode) {
        // The shorter constructor gives an empty typeName.
        this(context, id, text, type, "", opCode);
    }

    public BlockView(Context context, int id, String text, String type, String typeName, String opCode) {
        super(context);
        this.blockId = id;
        this.spec = text;
        this.type = type;
        this.typeName = typeName;
        this.opCode = opCode;
        setPadding(12, 6, 12, 6);
        setTextColor(Color.WHITE);
        setBackgroundColor(colorOf(type, opCode));
        if ("definedFunc".equals(opCode)) {
            for (String token : BlockSpecUtil.splitSpec(text)) {
                if (token.charAt(0) == '%') {
                    // Each slot's index is the slot count before it, so slots number 0, 1, 2 in
                    // spec order.
                    parameterSlots.add(new BlockParameterSlot(parameterSlots.size(), token));
                }
            }
        }
        setText(text);
    }

    public static int colorOf(String type, String opCode) {
        // A definition block's colour wins over its type, and types other than b, d and s share
        // the last colour.
        if ("definedFunc".equals(opCode)) return 0xFF8A55D7;
        switch (type) {
            case "b": return 0xFF2E7D32;
            case "d": return 0xFF1565C0;
            case "s": return 0xFFAD1457;
            default: return 0xFFE65100;
        }
    }

    public void attachParameter(BlockParameterSlot slot, BlockView block) {
        slot.block = block;
    }

    /** Rebuilds the label with a blank gap per attached parameter and moves each one onto its gap. */
    public void refreshLayout() {
        StringBuilder label = new StringBuilder();
        // The blank width is at least one pixel, so the division below never divides by zero.
        float space = Math.max(1f, getPaint().measureText(" "));
        int slotIndex = 0;
        for (String token : BlockSpecUtil.splitSpec(spec)) {
            if (label.length() > 0) label.append(' ');
            BlockParameterSlot slot = token.charAt(0) == '%' && slotIndex < parameterSlots.size() ? parameterSlots.get(slotIndex++) : null;
            if (slot == null || slot.block == null) {
                label.append(token);
                continue;
            }
            // The block's x is the width of the label so far, trailing blank included, past the
            // left padding.
            slot.block.setX(getPaddingLeft() + getPaint().measureText(label.toString()));
            slot.block.setY(0);
            float width = slot.block.getPaint().measureText(slot.block.getText().toString()) + slot.block.getPaddingLeft() + slot.block.getPaddingRight();
            // Enough blanks are added to cover the block: a 50 px block with 6 px blanks takes
            // ceil(8.33), so 9.
            for (int i = (int) Math.ceil(width / space); i > 0; i--) label.append(' ');
        }
        setText(label.toString());
    }
}
