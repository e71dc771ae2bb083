/*
 * Holds one product line as plain strings: id, name, price, quantity, image, status,
 * specifications and remark, each filled through its setter and null until then. The id and status
 * can be written but not read back through this class.
 */
package com.qualarel.smh.client.function.mine.bean;

/**
 * An agent row as AgentManageActivity fills it: brand id, name, type name, agent user id, supplier
 * id, sid, purchase amount and last order time.
 */
public class ProductItem {

    private String id;
    private String name;
    /**
     * Price and quantity are strings, not numbers, so a line total from "2.50" and "4" needs both
     * parsed first.
     */
    private String price;
    private String quantity;
    private String image;
    private String status;
    private String specifications;
    private String remark;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
