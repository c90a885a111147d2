package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A simple progress <code>Canvas</code> which displays a progressbar, percent
 * complete and animates a logo image(s).
 */
public class ProgressCanvas extends Canvas {
    /** Current animation frame. */
    public int frame;

    /** Current progress (0-100). */
    public int percent;

    /** Current frame image. */
    public Image image;

    /** Last frame image. */
    public Image lastImage;

    /** Repaint tick. */
    public int tick;

    /** Canvas width. */
    public int width;

    /** Canvas height. */
    public int height;

    /** Logo Image width. */
    public int imageWidth;

    /** Logo Image height. */
    public int imageHeight;

    /** Progress label width (i.e. "100%"). */
    public int labelWidth;

    /** Progress label height. */
    public int labelHeight;

    /** Image x. */
    public int imageX;

    /** Label x. */
    public int labelX;

    /** Image y. */
    public int imageY;

    /** Progress bar x. */
    public int barX;

    /** Progress bar track color. */
    public int trackColor;

    /** Progress bar fill color. */
    public int fillColor;

    /** Cancel command. May be <code>null</code>, which means no cancel command is available. */
    public final Command cancelCommand;

    /**
     * Constructs a progress canvas. The progress bar uses the default colors
     * (blue on white) and the cancel command is created automatically.
     * 
     * @param title Canvas title.
     * @param cancelTitle Cancel command title.
     * @param imageResource Image resource name.
     */
    public ProgressCanvas(String title, String cancelTitle, String imageResource) {
        // The default track color is 0xffaaaaff and the fill color is 0xff0000ff, with a cancel
        // command.
        this(title, cancelTitle, imageResource, 0xffaaaaff, 0xff0000ff, true);
    }

    /**
     * Constructs a progress canvas. The progress bar uses the default colors
     * (blue on white).
     * 
     * @param title Canvas title.
     * @param cancelTitle Cancel command label.
     * @param imageResource Image resource Name.
     * @param hasCancel <code>False</code> if there is no cancel command, in which case the
     *        {@link #cancelCommand} field will be <code>null</code>.
     */
    public ProgressCanvas(String title, String cancelTitle, String imageResource,
            boolean hasCancel) {
        this(title, cancelTitle, imageResource, 0xffaaaaff, 0xff0000ff, hasCancel);
    }

    /**
     * Constructs a progress canvas with the given colors.
     * 
     * @param title Canvas title.
     * @param cancelTitle Cancel command label.
     * @param imageResource Image resource Name.
     * @param trackColor Progress bar track color (ARGB format).
     * @param fillColor Progress bar fill color (ARGB format).
     * @param hasCancel <code>False</code> if there is no cancel command.
     */
    public ProgressCanvas(String title, String cancelTitle, String imageResource, int trackColor,
            int fillColor, boolean hasCancel) {
        // set title
        setTitle(title);

        // load images
        try {
            // A missing resource raises IOException, which makes construction fail with a
            // RuntimeException. lastImage starts equal to image, so the first paint sees no image
            // change.
            image = Image.createImage(imageResource);
            lastImage = image;
        } catch (IOException e1) {
            throw new RuntimeException("Unable to load image resource: " + e1.toString());
        }

        // create cancel command
        if (hasCancel) {
            // The final field has to be assigned on both branches.
            cancelCommand = new Command(cancelTitle, Command.CANCEL, 1);
            addCommand(cancelCommand);
        } else {
            cancelCommand = null;
        }

        // intialize local vars
        this.trackColor = trackColor;
        this.fillColor = fillColor;
        // The size is read once here. paint lays everything out from these stored values.
        width = getWidth();
        height = getHeight();
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // -1 defers the label metrics to the first paint, because the font is only reachable
        // through Graphics.
        labelWidth = -1; // -1 means unknown, we'll calc it later
    }

    /**
     * Resets the canvas.
     */
    public final void reset() {
        // labelWidth is left alone, so the layout is kept. tick 0 forces a full clear and redraws
        // the bar outline on the next paint.
        tick = 0;
        frame = 0;
        percent = 0;
        repaint();
    }

    /**
     * Sets the animation frame (0-13). Invalid values are converted to 0.
     * 
     * @param frame Animation frame.
     */
    public void setFrame(int frame) {
        // Any value outside 0-13, including a negative one, becomes 0.
        if (frame < 0 || frame > 13) {
            // invalid frame, reset to 1st frame
            this.frame = 0;
        } else {
            this.frame = frame;
        }
    }

    /**
     * Sets the percent complete (0-100).
     * 
     * @param percent Percent complete.
     */
    public void setPercent(int percent) {
        // There is no clamping here. paint caps values above 100, and values below 0 reach
        // fillRect unchanged.
        this.percent = percent;
    }

    /**
     * Renders the progressbar.
     * 
     * @param g Graphics.
     */
    public void paint(Graphics g) {
        // cap percent at 100
        int percent = this.percent > 100 ? 100 : this.percent;

        // build % complete
        String s = percent + "%";

        // init rendering vars
        if (labelWidth == -1) {
            // calculate the width and height of the percent string ("100%")
            labelWidth = g.getFont().stringWidth("100%");
            // Adding 10 and then flooring to a multiple of 10 rounds the height up: font height 14
            // gives 24 and then 20, and font height 20 gives 30.
            labelHeight = g.getFont().getHeight() + 10;

            // round labelHeight down to a multiple of 10
            labelHeight = labelHeight / 10 * 10;

            // calculate positions
            imageX = (width - imageWidth) / 2;
            labelX = (width - labelWidth - 4) / 2;
            // Centers the image, the 4 px gap, the 8 px bar, 2+4 px of spacing and the label. With
            // height 320, image 100 and label 20: (320-138)/2 = 91.
            imageY = (height - imageHeight - 4 - 8 - 2 - 4 - labelHeight) / 2;
            // The bar is 128 px of fill plus a 1 px border on each side. Width 240 gives
            // (240-130)/2 = 55.
            barX = (width - 128 - 2) / 2;

            // start animation at the beginning
            tick = 0;
        }

        // clear the screen on the first 4 ticks and every 4th tick after
        boolean updateImage = false;
        if (tick % 4 == 0 || tick < 4) {
            // clear screen
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);

            // we need to update the image
            updateImage = true;
        }

        // draw image when the screen was cleared or the image changed
        if (updateImage || lastImage != image) {
            g.setColor(0xffffff);
            g.fillRect(imageX, imageY, imageWidth, imageHeight);
            g.drawImage(image, imageX, imageY, Graphics.LEFT | Graphics.TOP);
        }

        // draw progressbar track
        if (tick == 0) {
            // init progress bar
            g.setColor(0xffffff);
            // drawRect with 129x9 covers 130x10 pixels. This matches the 128x8 fill starting one
            // pixel in.
            g.drawRect(barX, imageY + imageHeight + 4, 129, 9);
        }

        // draw progress bar border
        g.setColor(trackColor);
        // Redrawn every paint so the border survives the periodic clears.
        g.drawRect(barX, imageY + imageHeight + 4, 129, 9);

        // draw progress bar fill
        g.setColor(fillColor);
        // Below 100% the fill alternates between track and fill color on each paint, which makes
        // it blink. At 100% it stays in the fill color.
        if (tick % 2 == 0 && percent < 100) {
            // highlight the progress bar
            g.setColor(trackColor);
        }
        // The width scales to 128 px: 50% gives 64 px and 100% gives 128 px.
        g.fillRect(barX + 1, imageY + imageHeight + 4 + 1, percent * 128 / 100, 8);

        // draw label
        g.setColor(0xffffff);
        // The fixed label area is cleared first so that a shorter text, such as "9%" after "10%",
        // leaves no old digits behind.
        g.fillRect(labelX, imageY + imageHeight + 4 + 8 + 2 + 4, labelWidth, labelHeight);
        g.setColor(0x000000);
        // find label width in current font
        int currentFontWidth = g.getFont().stringWidth(s);
        int offset = 0;
        // A string wider than "100%" in the current font is drawn from labelX with no offset.
        if (currentFontWidth < labelWidth) {
            // center the string in the labelWidth
            offset = (labelWidth - currentFontWidth) / 2;
        }
        g.drawString(s, labelX + offset, imageY + imageHeight + 4 + 8 + 2 + 4, Graphics.LEFT
                | Graphics.TOP);

        // increment tick
        tick++;
    }

    /**
     * Redraws the canvas.
     */
    public void redraw() {
        // repaint only queues a paint. The drawing itself happens later in paint.
        repaint();
    }

}
