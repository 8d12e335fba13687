package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import xml.XmlAliasRegistry;

/**
 * Represents watermark settings.
 */
public class WatermarkConfig implements PojoXmlConvertable {
    /**
     * Boxed Float and Integer stay null until set, so callers can tell an unset opacity or line
     * spacing from zero. Both booleans default to false.
     */
    private String templateId;
    private String imageName;
    private String fontFace;
    private String mstrColor;
    private boolean mbBold;
    private boolean mbItalic;
    private Float mfOpacity;
    private Integer miLineSpacing;
    private WatermarkLines lines;


    /**
     * Constructor
     */
    public WatermarkConfig() {
    }

    /**
     * Constructor; the flag is ignored.
     */
    public WatermarkConfig(boolean flag) {
    }

    /**
     * @return The watermark color
     */
    public String getColor() {
        return mstrColor;
    }

    /**
     * @return The font family for watermark text
     */
    public String getFontFace() {
        return fontFace;
    }

    /**
     * @return The watermark image name
     */
    public String getImageName() {
        return imageName;
    }

    /**
     * @return The watermark line spacing
     */
    public Integer getLineSpacing() {
        return miLineSpacing;
    }

    /**
     * @return Watermark line list
     */
    public WatermarkLines getLines() {
        return lines;
    }

    /**
     * @return The watermark opacity
     */
    public Float getOpacity() {
        return mfOpacity;
    }

    /**
     * @return The watermark template ID
     */
    public String getTemplateId() {
        return templateId;
    }

    /**
     * @return Whether text is formatted as boldface.
     */
    public boolean isBold() {
        return mbBold;
    }

    /**
     * @return Whether text is formatted as italic.
     */
    public boolean isItalic() {
        return mbItalic;
    }

    /**
     * Maps Java field names to the hyphenated XML element names, e.g. templateId is read and
     * written as template-id.
     */
    @Override
    public void registerAliases(XmlAliasRegistry xstream) {
        // Each call keys on getClass(), so a subclass registers its own aliases rather than this
        // class's.
        xstream.aliasField(getClass(), "templateId", "template-id");
        xstream.aliasField(getClass(), "imageName", "image-name");
        xstream.aliasField(getClass(), "fontFace", "font-face");
        xstream.aliasField(getClass(), "mstrColor", "color");
        xstream.aliasField(getClass(), "mbBold", "font-bold");
        xstream.aliasField(getClass(), "mbItalic", "font-italic");
        xstream.aliasField(getClass(), "mfOpacity", "opacity");
        xstream.aliasField(getClass(), "miLineSpacing", "line-spacing");
    }

    /**
     * Sets the watermark text boldface.  The default value is false.
     * @param isBold Whether text boldface.
     */
    public void setBold(boolean isBold) {
        mbBold = isBold;
    }

    /**
     * Sets the watermark color.
     * @param color color string
     */
    public void setColor(String color) {
        mstrColor = color;
    }

    /**
     * Sets the font family name for watermark text.
     * @param fontName font name
     */
    public void setFontFace(String fontName) {
        this.fontFace = fontName;
    }

    /**
     * Sets the name of an watermark image file.
     * @param name file name
     */
    public void setImageName(String name) {
        this.imageName = name;
    }

    /**
     * Sets the watermark text italic.  The default value is false.
     * @param isItalic Whether text is italic.
     */
    public void setItalic(boolean isItalic) {
        mbItalic = isItalic;
    }

    /**
     * Sets the watermark line spacing.
     * @param lines line spacing
     */
    public void setLineSpacing(Integer lines) {
        miLineSpacing = lines;
    }

    /**
     * Sets the watermark lines.
     * @param lines watermark lines
     */
    public void setLines(WatermarkLines lines) {
        this.lines = lines;
    }

    /**
     * Sets the opacity of watermark.
     * @param opacity watermark opacity
     */
    public void setOpacity(Float opacity) {
        mfOpacity = opacity;
    }

    /**
     * Sets watermark template ID to be used.
     * @param template watermark template ID
     */
    public void setTemplateId(String template) {
        this.templateId = template;
    }
}
