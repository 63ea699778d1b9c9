/*
 * Fills two public int tables once, when the class is initialised, each sized to the number of
 * constants in its enum; callers index them by ordinal and switch on the stored number.
 */
package unnamed;

/* Maps enum ordinals to switch case indices. */
public abstract class EnumSwitchMap {
    public static final int[] $SwitchMap$unnamed$ShapeType;
    public static final int[] $SwitchMap$unnamed$OutlineShape;

    static {
        // Ordinal 0 gets case 1, 2 gets 2, 3 gets 3 and 1 gets 4, and any slot left unset holds 0.
        // Each store has its own try, so a NoSuchFieldError skips only that entry.
        int[] shapeTypeMap = new int[ShapeType.values().length];
        try {
            ShapeType shapeType = ShapeType.RECTANGLE;
            shapeTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ShapeType shapeType = ShapeType.RECTANGLE;
            shapeTypeMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ShapeType shapeType = ShapeType.RECTANGLE;
            shapeTypeMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ShapeType shapeType = ShapeType.RECTANGLE;
            shapeTypeMap[1] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$ShapeType = shapeTypeMap;
        // Ordinal 1 maps to case 1 and ordinal 0 to case 2.
        int[] outlineShapeMap = new int[OutlineShape.values().length];
        try {
            OutlineShape outlineShape = OutlineShape.RECTANGLE;
            outlineShapeMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            OutlineShape outlineShape = OutlineShape.RECTANGLE;
            outlineShapeMap[0] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$OutlineShape = outlineShapeMap;
    }
}
