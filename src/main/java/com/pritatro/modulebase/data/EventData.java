/*
 * A mutable record of one report. The type is fixed at construction; every text field starts as ""
 * and the numbers start at 0, so a getter returns null only when a setter was given null. Callers
 * set just the fields that suit the type and pass the object on to the reporting call.
 */
package com.pritatro.modulebase.data;

/**
 * One reported game event. The setters return this so a report can be built in one expression.
 */
public class EventData {

    /**
     * MyKlProxy maps logins, purchases and the role submits createRole, enterServer and upgrade
     * onto CREATE_ROLE, ENTERGAME and LEVEL_UP.
     */
    public enum DataType {
        REGISTER, LOGIN, CREATE_ROLE, ENTERGAME, LEVEL_UP, PURCHASE
    }

    /**
     * getState gives 0, 1 and 2. MyKlProxy's purchase sets only SUCCESS or FAIL, so START remains
     * only as the default.
     */
    public enum PurchaseState {
        START(0), SUCCESS(1), FAIL(2);

        private final int state;

        PurchaseState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Final and set only by the constructor; every other field can change through its setter.
     */
    private final DataType dataType;
    private String account = "";
    private String userId = "";
    private String loginType = "";
    private String registerType = "";
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    /**
     * Role level, 0 unless set; MyKlProxy fills it from roleLevel.
     */
    private int level;
    private String rolePower = "";
    private String vipLevel = "";
    private String goodsId = "";
    private String goodsName = "";
    private String orderId = "";
    /**
     * Whole amount; MyKlProxy fills it from currencyAmount.
     */
    private int price;
    private PurchaseState purchaseState = PurchaseState.START;
    private String paymentChannel = "";
    private String extraData = "";

    public EventData(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() { return dataType; }
    public String getAccount() { return account; }
    public String getUserId() { return userId; }
    public String getLoginType() { return loginType; }
    public String getRegisterType() { return registerType; }
    public String getServerId() { return serverId; }
    public String getRoleId() { return roleId; }
    public String getRoleName() { return roleName; }
    public int getLevel() { return level; }
    public String getRolePower() { return rolePower; }
    public String getVipLevel() { return vipLevel; }
    public String getGoodsId() { return goodsId; }
    public String getGoodsName() { return goodsName; }
    public String getOrderId() { return orderId; }
    public int getPrice() { return price; }
    public PurchaseState getPurchaseState() { return purchaseState; }
    public String getPaymentChannel() { return paymentChannel; }
    public String getExtraData() { return extraData; }

    /**
     * Each setter returns this, so a report is built in one chained expression.
     */
    public EventData setAccount(String account) { this.account = account; return this; }
    public EventData setUserId(String userId) { this.userId = userId; return this; }
    public EventData setLoginType(String loginType) { this.loginType = loginType; return this; }
    public EventData setServerId(String serverId) { this.serverId = serverId; return this; }
    public EventData setRoleId(String roleId) { this.roleId = roleId; return this; }
    public EventData setRoleName(String roleName) { this.roleName = roleName; return this; }
    public EventData setLevel(int level) { this.level = level; return this; }
    public EventData setRolePower(String rolePower) { this.rolePower = rolePower; return this; }
    public EventData setVipLevel(String vipLevel) { this.vipLevel = vipLevel; return this; }
    public EventData setGoodsId(String goodsId) { this.goodsId = goodsId; return this; }
    public EventData setGoodsName(String goodsName) { this.goodsName = goodsName; return this; }
    public EventData setOrderId(String orderId) { this.orderId = orderId; return this; }
    public EventData setPrice(int price) { this.price = price; return this; }
    public EventData setPurchaseState(PurchaseState purchaseState) { this.purchaseState = purchaseState; return this; }
    public EventData setPaymentChannel(String paymentChannel) { this.paymentChannel = paymentChannel; return this; }
    public EventData setExtraData(String extraData) { this.extraData = extraData; return this; }
}
