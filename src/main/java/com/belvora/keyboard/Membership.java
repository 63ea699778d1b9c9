/*
 * Immutable value holder for one plan's name, discount text, price, saving text and id, all set
 * once by the constructor and read through getters.
 */
package com.belvora.keyboard;

public class Membership {
    private String name;         // 套餐名称
    private String discount;     // 优惠信息
    private float price;         // 现价
    private String save;         // 节省金额
    private int id;              // 套餐唯一标识

    // Getters
    public String getName() { return name; }
    public String getDiscount() { return discount; }
    public float getPrice() { return price; }
    public String getSave() { return save; }
    public int getId() { return id; }

    public Membership(String name, String discount, float price, String save, int id) {
        this.name = name;
        this.discount = discount;
        this.price = price;
        this.save = save;
        this.id = id;
    }
}
