package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

/**
 * 提现记录。Keys: id, getmoney, state, time and the cash-out form's mobile, banknumber,
 * bankname, bankaccountholder.
 */
public class RedEnvelopeGetMoney {
    public long m_ulGetMoneyID;             // 提现记录ID
    public String m_szGetMoney;             // 提现金额
    public long m_ulEnchashmentDate;        // 提现时间
    public long m_ulState;                  // 0 提现中 1 成功 其他 失败
    public String m_szMobile;               // 手机
    public String m_szBankNumber;           // 银行账号
    public String m_szBankName;             // 开户行
    public String m_szBankAccountHolder;    // 开户人

    public RedEnvelopeGetMoney() {
    }

    public RedEnvelopeGetMoney(CmdPacket cmdPacket) {
        m_ulGetMoneyID = cmdPacket.GetAttribUL("id");
        m_szGetMoney = cmdPacket.GetAttrib("getmoney");
        m_ulEnchashmentDate = cmdPacket.GetAttribUL("time");
        m_ulState = cmdPacket.GetAttribUL("state");
        m_szMobile = cmdPacket.GetAttrib("mobile");
        m_szBankNumber = cmdPacket.GetAttrib("banknumber");
        m_szBankName = cmdPacket.GetAttrib("bankname");
        m_szBankAccountHolder = cmdPacket.GetAttrib("bankaccountholder");
    }
}
