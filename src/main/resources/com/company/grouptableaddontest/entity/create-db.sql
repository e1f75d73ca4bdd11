-- NewEntity: ID from its base class, NAME and ASDASD its own.
create table GROUPTABLEADDONTEST_NEW_ENTITY (
    ID varchar(36) not null,
    NAME varchar(255),
    ASDASD varchar(255),
    primary key (ID)
);
