package com.galvotia.maternityonline_doctor.bean;

/**
 * 群成员 (only used as the element type of MainActivity's member list)
 */
public class GroupMember {
}
