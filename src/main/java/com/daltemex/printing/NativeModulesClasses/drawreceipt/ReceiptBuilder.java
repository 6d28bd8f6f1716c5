package com.daltemex.printing.NativeModulesClasses.drawreceipt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Draws a receipt top to bottom on a bitmap of a fixed width. Each add call draws at the current
 * row with the current size, colour, typeface and alignment. Text added with newLine false leaves
 * the row where it is, so the next text shares it; blank space moves the row down.
 */
public class ReceiptBuilder {
    private static final int LINE_THICKNESS = 3;
    private static final int BACKGROUND_PADDING = 20;

    private final int width;
    private final List<Consumer<Canvas>> drawings = new ArrayList<>();
    private int marginX;
    private int marginY;
    private Paint.Align align = Paint.Align.LEFT;
    private int color = Color.BLACK;
    private float textSize = 25;
    private Typeface typeface;
    /** Top of the current row, below the top margin. */
    private float y;
    /** Lowest point drawn so far; watermarks may reach below the current row. */
    private float bottom;

    public ReceiptBuilder(int width) {
        this.width = width;
    }

    /** Keeps x free on the left and right, and y at the top and bottom. */
    public ReceiptBuilder setMargin(int x, int y) {
        marginX = x;
        marginY = y;
        return this;
    }

    public ReceiptBuilder setAlign(Paint.Align align) {
        this.align = align;
        return this;
    }

    public ReceiptBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public ReceiptBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    /** Null draws with the default typeface. */
    public ReceiptBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public ReceiptBuilder addText(String text) {
        return addText(text, true);
    }

    public ReceiptBuilder addText(String text, boolean newLine) {
        return addTextAt(text, newLine, alignedX());
    }

    /** Draws the text anchored at x by the current alignment. */
    public ReceiptBuilder addText(String text, boolean newLine, int x) {
        return addTextAt(text, newLine, x);
    }

    private ReceiptBuilder addTextAt(String text, boolean newLine, float x) {
        Paint paint = textPaint(textSize, typeface, align);
        drawTextAt(text, x, paint, false);
        if (newLine) {
            moveDown(lineHeight(paint));
        }
        return this;
    }

    public ReceiptBuilder addBlankSpace(int height) {
        moveDown(height);
        return this;
    }

    /** Moves down by one empty line at the current text size. */
    public ReceiptBuilder addParagraph() {
        moveDown(lineHeight(textPaint(textSize, typeface, align)));
        return this;
    }

    public ReceiptBuilder addLine() {
        return addHorizontalLine(null);
    }

    public ReceiptBuilder addDashedLine() {
        return addHorizontalLine(new DashPathEffect(new float[]{20, 10}, 0));
    }

    private ReceiptBuilder addHorizontalLine(DashPathEffect effect) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(LINE_THICKNESS);
        paint.setPathEffect(effect);
        float lineY = y + LINE_THICKNESS / 2f;
        drawings.add(canvas -> canvas.drawLine(marginX, lineY, width - marginX, lineY, paint));
        moveDown(LINE_THICKNESS);
        return this;
    }

    /** Draws the image centred and moves below it. */
    public ReceiptBuilder addImage(Bitmap image) {
        float left = (width - image.getWidth()) / 2f;
        float top = y;
        drawings.add(canvas -> canvas.drawBitmap(image, left, top, null));
        moveDown(image.getHeight());
        return this;
    }

    public ReceiptBuilder addMultilineText(String text) {
        return addMultilineText(text, true);
    }

    public ReceiptBuilder addMultilineText(String text, boolean newLine) {
        return addMultilineText(text, width - 2 * marginX, true, newLine);
    }

    public ReceiptBuilder addMultilineText(String text, int maxWidth, boolean breakAtWords, boolean newLine) {
        return addMultilineText(text, maxWidth, breakAtWords, newLine, false);
    }

    /**
     * Wraps the text into lines no wider than maxWidth, at spaces where breakAtWords allows. Each
     * line but the last moves down; the last does when newLine is true. A struck-through text
     * (a cancelled line) has a line drawn through each of its lines.
     */
    public ReceiptBuilder addMultilineText(String text, int maxWidth, boolean breakAtWords, boolean newLine, boolean strikeThrough) {
        Paint paint = textPaint(textSize, typeface, align);
        List<String> lines = wrap(text, paint, maxWidth, breakAtWords);
        for (int i = 0; i < lines.size(); i++) {
            drawTextAt(lines.get(i), alignedX(), paint, strikeThrough);
            if (newLine || i < lines.size() - 1) {
                moveDown(lineHeight(paint));
            }
        }
        return this;
    }

    /** Draws the text in the current colour on a box filled with backgroundColor. */
    public ReceiptBuilder addTextWithBackground(String text, int backgroundColor) {
        Paint paint = textPaint(textSize, typeface, align);
        float textWidth = paint.measureText(text);
        float x = alignedX();
        float left = leftOf(x, textWidth, align);
        float top = y;
        float boxBottom = top + lineHeight(paint) + 2 * BACKGROUND_PADDING;
        Paint box = new Paint();
        box.setColor(backgroundColor);
        drawings.add(canvas -> canvas.drawRect(left - BACKGROUND_PADDING, top, left + textWidth + BACKGROUND_PADDING, boxBottom, box));
        moveDown(BACKGROUND_PADDING);
        drawTextAt(text, x, paint, false);
        moveDown(lineHeight(paint) + BACKGROUND_PADDING);
        return this;
    }

    public ReceiptBuilder addWatermarkImage(Bitmap image) {
        return addWatermarkImage(image, 0, 0);
    }

    /** Draws the image centred at the current row, moved by the offsets, without moving down. */
    public ReceiptBuilder addWatermarkImage(Bitmap image, int offsetX, int offsetY) {
        float left = (width - image.getWidth()) / 2f + offsetX;
        float top = Math.max(0, y + offsetY);
        drawings.add(canvas -> canvas.drawBitmap(image, left, top, null));
        bottom = Math.max(bottom, top + image.getHeight());
        return this;
    }

    /** Draws left at the left margin and right at the right margin on one row of the given size. */
    public ReceiptBuilder addDualAlignedText(String left, String right, int size) {
        Paint leftPaint = textPaint(size, typeface, Paint.Align.LEFT);
        drawTextAt(left, marginX, leftPaint, false);
        drawTextAt(right, width - marginX, textPaint(size, typeface, Paint.Align.RIGHT), false);
        moveDown(lineHeight(leftPaint));
        return this;
    }

    /** Wraps the text at spaces to the width between the margins, in the given size and typeface. */
    public ReceiptBuilder addWrappedText(String text, int size, Typeface typeface) {
        Paint paint = textPaint(size, typeface, align);
        for (String line : wrap(text, paint, width - 2 * marginX, true)) {
            drawTextAt(line, alignedX(), paint, false);
            moveDown(lineHeight(paint));
        }
        return this;
    }

    /** A white bitmap of the builder's width, as tall as what was added. */
    public Bitmap build() {
        int height = (int) Math.ceil(Math.max(y, bottom)) + 2 * marginY;
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(0, marginY);
        for (Consumer<Canvas> drawing : drawings) {
            drawing.accept(canvas);
        }
        return bitmap;
    }

    private Paint textPaint(float size, Typeface typeface, Paint.Align align) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTypeface(typeface);
        paint.setTextAlign(align);
        return paint;
    }

    private float alignedX() {
        switch (align) {
            case CENTER:
                return width / 2f;
            case RIGHT:
                return width - marginX;
            default:
                return marginX;
        }
    }

    /** Where a text of textWidth anchored at x by align starts. */
    private static float leftOf(float x, float textWidth, Paint.Align align) {
        return align == Paint.Align.LEFT ? x : align == Paint.Align.RIGHT ? x - textWidth : x - textWidth / 2;
    }

    private static float lineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private void drawTextAt(String text, float x, Paint paint, boolean strikeThrough) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = y - metrics.ascent;
        drawings.add(canvas -> canvas.drawText(text, x, baseline, paint));
        if (strikeThrough) {
            float textWidth = paint.measureText(text);
            float left = leftOf(x, textWidth, paint.getTextAlign());
            float middle = baseline + (metrics.ascent + metrics.descent) / 2;
            Paint line = new Paint();
            line.setColor(paint.getColor());
            line.setStrokeWidth(LINE_THICKNESS);
            drawings.add(canvas -> canvas.drawLine(left, middle, left + textWidth, middle, line));
        }
        bottom = Math.max(bottom, y + lineHeight(paint));
    }

    private void moveDown(float height) {
        y += height;
        bottom = Math.max(bottom, y);
    }

    private static List<String> wrap(String text, Paint paint, int maxWidth, boolean breakAtWords) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (paint.measureText(rest) > maxWidth) {
                int fits = Math.max(1, paint.breakText(rest, true, maxWidth, null));
                int space = breakAtWords ? rest.lastIndexOf(' ', fits) : -1;
                int end = space > 0 ? space : fits;
                lines.add(rest.substring(0, end));
                rest = rest.substring(end).replaceFirst("^ ", "");
            }
            lines.add(rest);
        }
        return lines;
    }
}
