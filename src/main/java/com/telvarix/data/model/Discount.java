/*
 * Pairs each discount-code status with the string code that index() returns; the codes run 0, 1,
 * 2, 4, 5, 6.
 */
package com.telvarix.data.model;

public class Discount {

    public enum DiscountCodeStatus {
        Valid("0"),Invalid("1"),Used("2"),Lock("4"),Free("5"),UnPayable("6");
        private final String index;

        DiscountCodeStatus(String index) {
            this.index = index;
        }

        public String index(){
            return index;
        }

    }
}
