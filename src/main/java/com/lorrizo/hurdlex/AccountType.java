/*
 * Four account tiers, each holding a fixed integer rank from 0 to 3.
 */
package com.lorrizo.hurdlex;

public enum AccountType {
   FREE(0),LIGHT(1),PRO(2),ELITE(3);
   int value;

   AccountType(int value) {
       this.value = value;
   }

    public int getValue() {
        return value;
    }
}
