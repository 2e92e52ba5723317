/*
 * Orders PolicyOftenListEntity objects by count, highest first. For example, counts 5 and 3 give
 * -1, so 5 sorts ahead, and equal counts give 0.
 */
package cn.drarorio.model;

import java.util.Comparator;

//按m_szCount降序排列
public class PolicyOftenComparator implements Comparator<PolicyOftenListEntity> {
    @Override
    public int compare(PolicyOftenListEntity temp1, PolicyOftenListEntity temp2) {
        int result;
        if (temp1.getM_szCount() > temp2.getM_szCount()) {//如果前一个大于后一个
            result = -1;
        } else if (temp1.getM_szCount() < temp2.getM_szCount()) {
            result = 1;
        } else {//如果m_szCount相等
            result = 0;
        }
        return result;
    }
}
